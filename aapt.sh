# Unpacks the AARs that Maven copied to target/aar, links their resources and the app's with aapt
# into target/app.apk, and compiles the libraries' R classes beside their classes in target/classes.
set -e
rm -rf target/r && mkdir -p target/classes target/r
res=() pkgs=()
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d target/classes
  [ ! -d "$dir/res" ] || res+=(-S "$dir/res")
  [ ! -d "$dir/res/values" ] || sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/*.xml  # aapt 1 takes no <id/>
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk -J target/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm target/r/com/syderex/app/R.java  # the app's R is src/main/java's
javac -nowarn -d target/classes $(find target/r -name R.java)

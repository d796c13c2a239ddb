# Build step: puts each AAR's classes in target/classes, links its resources with the app's through aapt,
# compiles the R classes and tells Robolectric where the linked resources are.
set -e
cd target
res=() pkgs=()
for aar in aar/*.aar; do
  d=${aar%.aar}
  rm -rf $d && unzip -qo $aar -d $d
  unzip -qo $d/classes.jar -d classes
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2))
done
sed -i 's/<id name=/<item type="id" name=/' aar/*/res/values/values.xml
rm -rf gen && mkdir -p gen test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen --extra-packages $(IFS=:; echo "${pkgs[*]}") -F app.ap_
javac -nowarn -d classes $(find gen -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.rentalor.xulingapp\n' \
  "$PWD/app.ap_" "$(dirname $PWD)/src/main/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties

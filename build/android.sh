#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to target/aar,
# puts their classes on the main or test class path, runs aapt once for the app and every library
# package (R.java + target/resources.ap_) and writes Robolectric's test_config.properties.
set -euo pipefail
T=${1:-target}
mkdir -p $T/classes $T/aar-classes $T/test-classes/com/android/tools $T/generated-sources/r
res=(); pkgs=(team.itoken.schedule)
for scope in main test; do
  for aar in $T/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
      case "$d" in *actionbarsherlock*)
        # ActionBarSherlock redefines attrs that appcompat/design define too: drop its top-level "background"
        # and reduce the other six to plain references inside its styleables, so one aapt run links both
        perl -0pi -e 's#\n\s*<attr name="background" format="reference\|color" />##;
          s#<attr name="(itemBackground|navigationMode|displayOptions|windowMinWidthMajor|windowMinWidthMinor|actionBarSize)"( format="[^"]*")?\s*/>#<attr name="$1"/>#g;
          s#<attr name="(navigationMode|displayOptions|actionBarSize)"( format="[^"]*")?>.*?</attr>#<attr name="$1"/>#gs' "$d/res/values/values.xml";;
      esac
    fi
    out=$T/aar-classes; [ $scope = test ] && out=$T/test-classes
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -q -o "$jar" -x 'META-INF/*' 'android/support/v4/app/Watson*' -d $out || [ $? = 11 ]
    done
    if [ $scope = main ]; then
      [ -d "$d/res" ] && res+=(-S "$d/res")
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
    fi
  done
done
cp -r $T/aar-classes/. $T/classes/
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -A src/main/assets --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/resources.ap_
PROPS

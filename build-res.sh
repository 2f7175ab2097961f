#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts each
# one's classes.jar on the class paths and runs aapt over the app's and the AARs' resources, making
# R (com.synelin.proximity and --extra-packages) and the resources apk that Robolectric reads.
set -e
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=()
pkgs=com.synelin.ikv:com.torroro.framework:lb.library:com.mirivex.indoor
for a in $t/aars/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
for a in $t/test-aars/*.aar; do
  if [ ! -f "$t/aars/$(basename "$a")" ]; then
    unzip -p "$a" classes.jar > $t/test.jar && unzip -qo $t/test.jar -d $t/test-classes -x 'META-INF/*'
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/resources.ap_ \
  --extra-packages "$pkgs"

#!/usr/bin/env bash
# Unpacks the AARs that Maven copied and runs Debian's aapt over the app's resources and theirs:
# R.java for com.albelio.assistant and every AAR package, and the resource apk Robolectric reads.
set -euo pipefail
target=$1; frameworkres=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aapt"
resdirs=(-S "$base/src/main/res")
[ -d "$base/stubs/res" ] && resdirs+=(-S "$base/stubs/res")
[ -d "$base/src/main/assets" ] && resdirs+=(-A "$base/src/main/assets")
packages=()
for scope in main test; do
	out=$target/classes; [ $scope = test ] && out=$target/test-classes
	for aar in "$target/aars/$scope"/*.aar; do
		[ -e "$aar" ] || continue
		dir=$target/aars/unpacked/$(basename "$aar" .aar)
		if [ ! -d "$dir" ]; then
			mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
		fi
		if [ ! -e "$dir/.expanded" ]; then
			for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
				[ -e "$jar" ] || continue
				unzip -qo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]   # 11: a jar with nothing but META-INF
			done
			touch "$dir/.expanded"
		fi
		if [ $scope = main ]; then
			[ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && resdirs+=(-S "$dir/res")
			packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
		fi
	done
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" -I "$frameworkres" \
	--extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/aapt/resources.ap_"

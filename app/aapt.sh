# One aapt run: R.java for the app's packages and every AAR package, and the binary resources Robolectric reads.
# ru.ok.android.sdk keeps its hand-written R (src/main/java/ru/ok/android/sdk/R.java; ids pinned in res/values/public.xml).
set -euo pipefail; aars="$1"; target="$2"; cd "$(dirname "$0")/.."; res=(); pkgs=(ru.evdedor.dating)
for d in "$aars"/*/; do
  case "$(basename "$d")" in androidx.*) continue;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != ru.ok.android.sdk ] && pkgs+=("$p")
done
mkdir -p "$target/generated-sources/r"; extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra"

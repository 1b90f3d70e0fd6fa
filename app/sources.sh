# Copies ../src/main/java to $1/main-java, less each file that ../left-out.txt names (first word of a line; # starts a comment).
set -euo pipefail; cd "$(dirname "$0")/.."; out="$1/main-java"
rm -rf "$out"; mkdir -p "$out"; cp -r src/main/java/. "$out"
sed -e 's/#.*//' left-out.txt | while read -r f _; do if [ -n "$f" ]; then rm -f "$out/$f"; fi; done

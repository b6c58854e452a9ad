#!/bin/bash
# Called by exec-maven-plugin in generate-sources: sources.sh <target dir>
# Copies src/main/java (and stubs/lib) into <target>/src, less the files that build/excluded/*.txt keep out of the
# build for now (one list per part; a path per line, relative to src/main/java; '#' starts a comment).
set -euo pipefail
T="$1"; B="$(cd "$(dirname "$0")/.." && pwd)"
rm -rf "$T/src"; mkdir -p "$T"
cp -r "$B/src/main/java" "$T/src"
# stand-ins for the libraries that no registry serves are compiled with the app
[ -d "$B/stubs/lib" ] && cp -r "$B/stubs/lib/." "$T/src/"
cat "$B"/build/excluded/*.txt 2>/dev/null | sed 's/#.*//' | awk 'NF' | while read -r f; do
  rm -f "$T/src/$f"
done

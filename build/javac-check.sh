#!/usr/bin/env bash
# Dev helper (not used by the build): compiles the whole tree with javac into a temp dir and prints
# the errors, optionally only those whose path matches $1.
cd "$(dirname "$0")/.."
out=$(mktemp -d)
javac -nowarn -Xmaxerrs 2000 -proc:none -d "$out" -cp "target/classes:$(cat target/cp.txt)" \
  $(find src/main/java stubs/java target/generated-sources/r -name '*.java' 2>/dev/null) 2>&1 \
  | grep -E "^[^ ].*\.java:[0-9]+: error" | grep -E "${1:-.}"
rm -rf "$out"

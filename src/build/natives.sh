#!/usr/bin/env bash
# Builds the app's native libraries for this machine into <build dir>/native (the tests' and
# the start's java.library.path), and writes <build dir>/keys.properties: the key settings
# handed to the tests' environment. A key set in this environment (LAPA_BLE_KEY, ...) is used
# as it is; an unset one keeps its value from an earlier build or gets a random one.
#   usage: natives.sh <basedir> <build dir>
set -euo pipefail
BASE=$1; OUT=$2
JDK=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$OUT/native"
for lib in api-defs app-defs; do
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" \
    -o "$OUT/native/lib$lib.so" "$BASE/src/main/c/$lib.c"
done
# A key not set keeps the value of an earlier build, else gets a new random one.
OLD=$(cat "$OUT/keys.properties" 2>/dev/null || true)
key() { local v=${!1:-}; [ -n "$v" ] || v=$(sed -n "s/^$2=//p" <<< "$OLD")
  [ -n "$v" ] || v=$(head -c 24 /dev/urandom | base64 | tr '+/' '-_'); echo "$2=$v"; }
{ key LAPA_BLE_KEY lapa.ble.key
  key LAPA_PRIVATE_KEY lapa.private.key
  key LAPA_ENCRYPT_KEY lapa.encrypt.key
  key LAPA_ENCRYPT_MASTER_KEY lapa.encrypt.master.key
  key LAPA_STORAGE_KEY lapa.storage.key; } > "$OUT/keys.properties"

#!/usr/bin/env bash
# Builds the empty stand-in library of the payment SDK's native core (roamEmvSdkNative.c) into
# $2/libroamEmvSdkNative.so; run by the Maven build. Installs gcc from Debian when it is missing
# (as root or with sudo -n).
set -euo pipefail
SRC="$1/stubs/native/roamEmvSdkNative.c"
OUT="$2"
if ! command -v gcc >/dev/null 2>&1; then
    bash "$1/tools/apt-install.sh" gcc
fi
mkdir -p "$OUT"
gcc -shared -fPIC -o "$OUT/libroamEmvSdkNative.so" "$SRC"

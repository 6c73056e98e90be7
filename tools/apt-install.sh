#!/usr/bin/env bash
# Installs the Debian packages named (as root, else with sudo -n): first without 'apt-get update'
# (fast when the package lists are there), then with it. apt's output is shown only when the
# install fails. Used by the build (tools/android-res.sh, stubs/native/build.sh) and .ci/run.
set -euo pipefail
SUDO=""
[ "$(id -u)" = 0 ] || SUDO="sudo -n"
export DEBIAN_FRONTEND=noninteractive
LOG="$(mktemp)"
trap 'rm -f "$LOG"' EXIT
echo "[apt-install] installing $* from Debian"
if ! $SUDO apt-get install -y -q "$@" >"$LOG" 2>&1; then
    $SUDO apt-get update -q >>"$LOG" 2>&1
    $SUDO apt-get install -y -q "$@" >>"$LOG" 2>&1 \
        || { cat "$LOG" >&2; echo "[apt-install] apt-get install failed" >&2; exit 1; }
fi

#!/usr/bin/env bash
# From a clean checkout: installs aapt and Android's framework resources when missing, runs the
# AAR step, then builds the app and runs all its tests. Extra arguments go to Maven.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -qq
    apt-get install -y -qq aapt android-framework-res
fi
python3 scripts/aar.py
mvn -B test "$@"

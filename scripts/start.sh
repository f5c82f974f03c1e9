#!/usr/bin/env bash
# Starts the app on its Robolectric host (see Launcher.kt): the first screen after the splash is
# written to target/screen.png and its texts are printed.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/test.sh -q -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false "$@"

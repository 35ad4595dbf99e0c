#!/bin/sh
# One-time machine setup: aapt v1 and the API-29 framework-res.apk that it compiles against, unzip
# (the build unpacks AARs with it) and python3 with openssl (the stand-ins), each only where missing.
set -e
command -v aapt >/dev/null && command -v unzip >/dev/null && command -v python3 >/dev/null \
  && [ -f /usr/share/android-framework-res/framework-res.apk ] && exit 0
apt-get update
DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res unzip python3

#!/usr/bin/env bash
# Builds the native stand-ins in stubs/native with the machine's gcc (x86 or Arm):
#   target/native/libspeex_v43.so    SpeexIMEInterface  (libspeex, libspeexdsp)
#   target/native/libspeex_nt_v01.so SpeexCodec         (libspeex)
#   target/native/libbutterfly.so    BFASRJNIInterface  (stand-in engine)
#   target/native/libsogouime.so     IMProxy            (stand-in input engine)
# Usage: native.sh [basedir] [output dir]. Needs the Debian packages gcc, libspeex-dev, libspeexdsp-dev.
set -euo pipefail
base=${1:-$(dirname "$0")/..}
cd "$base"
out=${2:-target/native}
if [ ! -f "${JAVA_HOME:-}/include/jni.h" ]; then
  JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
src=stubs/native
mkdir -p "$out"
build() {                   # <library name> <source> <libraries...>
  local so=$out/lib$1.so c=$2
  shift 2
  if [ -f "$so" ] && [ "$so" -nt "$src/$c" ] && [ "$so" -nt "$src/speex_frames.h" ]; then
    return
  fi
  gcc -O2 -Wall -fPIC -shared -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
      -o "$so" "$src/$c" "$@"
}
build speex_v43 speex_v43.c -lspeex -lspeexdsp -lpthread
build speex_nt_v01 speex_nt_v01.c -lspeex
build butterfly butterfly.c
build sogouime sogouime.c -lpthread

#!/usr/bin/env bash
# Starts the game stand-in with the built mod in GAME_DIR/mods; with --cloth the Cloth Config
# stand-in goes into mods/ too, without it is taken out. Build first: mvn -B verify
set -eu
root=$(cd "$(dirname "$0")" && pwd)
dir=${1:?usage: start.sh GAME_DIR [--cloth]}
mkdir -p "$dir/mods"
cp "$root/target/pribetor.jar" "$dir/mods/"
if [ "${2:-}" = --cloth ]; then
  cp "$root/stubs/cloth-config/target/cloth-config.jar" "$dir/mods/"
else
  rm -f "$dir/mods/cloth-config.jar"
fi
exec java -cp "$root/stubs/fabric-loader/target/fabric-loader.jar:$root/stubs/fabric-loader/target/lib/*" \
  net.fabricmc.loader.launch.Launcher "$root/stubs/minecraft/target/minecraft.jar" --gameDir "$dir"

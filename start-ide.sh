#!/bin/bash
# Starts the review server stand-in (stubs/) on 127.0.0.1 and a real Eclipse 4.27 IDE with this plug-in installed,
# pointed at the stand-in.   Usage: ./start-ide.sh [PORT]   (PORT of the stand-in, default 18089)
set -euo pipefail
cd "$(dirname "$0")"
PORT=${1:-18089}
E=ide/target/eclipse
mvn -B -q -DskipTests package
cp com.welvitro.collaborator.ui.ide/target/com.welvitro.collaborator.ui.ide-1.0.0-SNAPSHOT.jar javax.annotation/target/*.jar \
  org.apache.batik.css/target/*.jar org.apache.commons.jxpath/target/*.jar $E/plugins/

# config.ini: every bundle in plugins/, with declarative services, event admin and the runtime started
bundles=(); framework=""
for jar in $E/plugins/*.jar; do
  mf=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g')
  bsn=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<< "$mf" | tr -d ' ')
  case "$bsn" in
    "") ;;
    org.eclipse.osgi) framework=$(basename "$jar") ;;
    org.eclipse.equinox.launcher) ;;
    org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) bundles+=("reference:file:$(basename "$jar")@2:start") ;;
    org.eclipse.core.runtime) bundles+=("reference:file:$(basename "$jar")@start") ;;
    *) bundles+=("reference:file:$(basename "$jar")") ;;
  esac
done
mkdir -p $E/configuration
cat > $E/configuration/config.ini <<INI
osgi.framework=file:plugins/$framework
osgi.bundles=$(IFS=,; echo "${bundles[*]}")
osgi.bundles.defaultStartLevel=4
osgi.checkConfiguration=true
eclipse.application=org.eclipse.ui.ide.workbench
INI
# the plug-in's server setting points at the stand-in; review pages open in the IDE's internal browser
printf 'com.welvitro.collaborator/serverUrl=http://127.0.0.1:%s/\ncom.welvitro.collaborator/user=%s\norg.eclipse.ui.browser/browser-choice=0\n' \
  "$PORT" "${COLLAB_USER:-$(whoami)}" \
  > $E/plugin_customization.ini

java -cp "stubs/target/classes:stubs/target/lib/*" com.welvitro.stubs.ReviewServerStandIn "$PORT" &
STAND_IN=$!
trap 'kill $STAND_IN' EXIT
java -jar $E/plugins/org.eclipse.equinox.launcher-*.jar -configuration $E/configuration -data target/workspace \
  -pluginCustomization $E/plugin_customization.ini "${@:2}"

#!/bin/sh
# Arranca la app en Robolectric (su anfitrión aquí) con la api de prueba y deja llamar al puente
# desde la consola: ver src/test/java/com/velvorix/fmcastellmods/Consola.java.
#   sh run/app.sh            (carpeta de la api: run/nube; otra con NUBE=carpeta)
set -e
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/consola.cp
exec java -Drobolectric.usePreinstrumentedJars=false -Dnube="${NUBE:-run/nube}" \
  -cp "target/test-classes:target/classes:target/aar-test/classes:$(cat target/consola.cp)" \
  org.junit.runner.JUnitCore com.velvorix.fmcastellmods.Consola

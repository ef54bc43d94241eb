#!/usr/bin/env bash
# Starts the Trino (memory catalog) and HiveServer2 servers the tests use, on loopback, each in a JVM of its own, both at
# once; their class paths come from the poms in .ci/servers/ (not modules of the build). Skips a server whose port already
# answers. Prints their settings (TRINO_*, HIVE_*) as shell exports; source its output: eval "$(bash .ci/servers.sh)".
set -e
cd "$(dirname "$0")/servers"
TRINO_PORT=${TRINO_PORT:-58080}
HIVE_PORT=${HIVE_PORT:-50000}
base=${DB_DIR:-/tmp/obriro-db}
mkdir -p "$base"
export JAVA_HOME=$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)
# HiveServer2 runs on Java 17 (Hadoop fails on Java 23+)
ls -d /usr/lib/jvm/java-17-openjdk-* >/dev/null 2>&1 || {
  { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq openjdk-17-jre-headless; } >&2; }
java17=$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -1)/bin/java
up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
# the class paths of the servers to start, both at once (downloaded into ~/.m2 the first time)
for server in trino:$TRINO_PORT hive:$HIVE_PORT; do
  up "${server#*:}" || mvn -B -q -ntp -f "${server%:*}/pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath \
    -Dmdep.outputFile="$base/${server%:*}.cp" >&2 &
done
wait
if ! up "$TRINO_PORT"; then
  ("$JAVA_HOME/bin/java" -Xmx2g -cp "$(cat "$base/trino.cp")" trino/TrinoServer.java "$TRINO_PORT" >"$base/trino.log" 2>&1 &)
fi
if ! up "$HIVE_PORT"; then
  # embedded Derby metastore, local mode, no SASL; Hive's libraries reach into these JDK packages
  opens=$(for p in lang lang.reflect lang.invoke io net nio util util.concurrent util.concurrent.atomic util.regex text math \
    security time; do echo "--add-opens=java.base/java.$p=ALL-UNNAMED"; done)
  hive="$base/hive"; rm -rf "$hive"; mkdir -p "$hive"
  (cd "$hive" && exec "$java17" -Xmx1g $opens --add-opens=java.base/sun.nio.ch=ALL-UNNAMED -cp "$(cat "$base/hive.cp")" \
    org.apache.hive.service.server.HiveServer2 --hiveconf hive.server2.thrift.bind.host=127.0.0.1 \
    --hiveconf hive.server2.thrift.port="$HIVE_PORT" --hiveconf hive.server2.webui.port=0 \
    --hiveconf hive.server2.authentication=NOSASL --hiveconf hive.execution.engine=mr \
    --hiveconf datanucleus.schema.autoCreateAll=true --hiveconf hive.metastore.schema.verification=false \
    --hiveconf "javax.jdo.option.ConnectionURL=jdbc:derby:;databaseName=$hive/metastore;create=true" \
    --hiveconf hive.metastore.warehouse.dir="$hive/warehouse" --hiveconf hive.exec.scratchdir="$hive/scratch" \
    --hiveconf hive.exec.local.scratchdir="$hive/local" >"$base/hive.log" 2>&1 &)
fi
for i in $(seq 1 120); do up "$TRINO_PORT" && up "$HIVE_PORT" && break; sleep 1; done
up "$TRINO_PORT" || { tail -20 "$base/trino.log" >&2; echo "Trino did not start" >&2; exit 1; }
up "$HIVE_PORT" || { tail -20 "$base/hive.log" >&2; echo "HiveServer2 did not start" >&2; exit 1; }
echo "export TRINO_HOST=127.0.0.1 TRINO_PORT=$TRINO_PORT HIVE_HOST=127.0.0.1 HIVE_PORT=$HIVE_PORT"

#!/bin/bash
# Installs (if missing) and starts the project's databases on this machine, then loads the schema.
# PostgreSQL (Debian package): loopback connections trusted, role gsim, databases network, discrimination, gp_model_2.
# HSQLDB server (jar from Maven) on localhost:9001 serving the same databases; its files are kept in db/data (git-ignored).
# Safe to run again: it only starts what is not running and creates what is missing. Runs as root.
set -euo pipefail
export PGOPTIONS="-c client_min_messages=warning"
cd "$(dirname "$0")"
DBS="network discrimination gp_model_2"
SQL=../002_results/src/main/resources/models/results/maintainance
HSQLDB_VERSION=2.7.4

# --- PostgreSQL ---
if ! ls /usr/lib/postgresql/*/bin/postgres >/dev/null 2>&1; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q postgresql
fi
PGV=$(ls /usr/lib/postgresql | sort -V | tail -1)
pg_lsclusters -h | grep "^$PGV main " >/dev/null || pg_createcluster "$PGV" main
HBA=/etc/postgresql/$PGV/main/pg_hba.conf
if ! grep -q "^# gsim: loopback trusted" "$HBA"; then
    sed -i "1i # gsim: loopback trusted\nlocal all all trust\nhost all all 127.0.0.1/32 trust\nhost all all ::1/128 trust" "$HBA"
    pg_ctlcluster "$PGV" main reload 2>/dev/null || true
fi
pg_lsclusters -h | grep "^$PGV main .* online" >/dev/null || pg_ctlcluster "$PGV" main start
for i in $(seq 30); do pg_isready -q -h localhost && break; sleep 1; done
psql -U postgres -h localhost -tAc "select 1 from pg_roles where rolname='gsim'" | grep 1 >/dev/null \
    || psql -U postgres -h localhost -qc "create role gsim login"
# the data handlers' correlated queries cost little but look costly to the planner: no JIT compiling for each call
psql -U postgres -h localhost -qc "alter role gsim set jit = off"
for db in $DBS; do
    psql -U postgres -h localhost -tAc "select 1 from pg_database where datname='$db'" | grep 1 >/dev/null \
        || createdb -U postgres -h localhost -O gsim "$db"
    psql -U gsim -h localhost -d "$db" -q -v ON_ERROR_STOP=1 -f "$SQL/${db}_schema.sql"
done

# --- HSQLDB ---
M2=${HOME}/.m2/repository/org/hsqldb
JAR=$M2/hsqldb/$HSQLDB_VERSION/hsqldb-$HSQLDB_VERSION.jar
TOOL=$M2/sqltool/$HSQLDB_VERSION/sqltool-$HSQLDB_VERSION.jar
[ -f "$JAR" ] || mvn -B -q dependency:get -Dartifact=org.hsqldb:hsqldb:$HSQLDB_VERSION
[ -f "$TOOL" ] || mvn -B -q dependency:get -Dartifact=org.hsqldb:sqltool:$HSQLDB_VERSION
mkdir -p data
if ! (exec 3<>/dev/tcp/127.0.0.1/9001) 2>/dev/null; then
    ARGS="--address 127.0.0.1 --port 9001"
    i=0
    for db in $DBS; do ARGS="$ARGS --database.$i file:$PWD/data/$db --dbname.$i $db"; i=$((i+1)); done
    setsid nohup java -cp "$JAR" org.hsqldb.server.Server $ARGS >data/hsqldb.log 2>&1 &
    for i in $(seq 30); do (exec 3<>/dev/tcp/127.0.0.1/9001) 2>/dev/null && break; sleep 1; done
fi
for db in $DBS; do
    java -cp "$JAR:$TOOL" org.hsqldb.cmdline.SqlTool --inlineRc="url=jdbc:hsqldb:hsql://localhost/$db,user=sa,password=" "$SQL/${db}_schema.sql"
done
echo "databases ready: PostgreSQL on localhost:5432, HSQLDB on localhost:9001 ($DBS)"

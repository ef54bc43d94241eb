#!/usr/bin/env bash
# Installs (from Debian's packages) and starts the database servers the tests use, on loopback only.
# Prints the settings the tests read (PG*, MYSQL_*, CLICKHOUSE_*) as shell exports; source its output: eval "$(bash .ci/databases.sh)".
set -e
need=()
command -v pg_ctlcluster >/dev/null 2>&1 || need+=(postgresql)
command -v mariadbd >/dev/null 2>&1 || need+=(mariadb-server)
command -v clickhouse-server >/dev/null 2>&1 || need+=(clickhouse-server)
if [ ${#need[@]} -gt 0 ]; then
  { apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${need[@]}"; } >&2
fi
PGPORT=${PGPORT:-55432}
MYSQL_PORT=${MYSQL_PORT:-53306}
CLICKHOUSE_PORT=${CLICKHOUSE_PORT:-58123}
base=${DB_DIR:-/tmp/obriro-db}
mkdir -p "$base" && chmod 1777 "$base"
# PostgreSQL: a private cluster owned by the postgres user
pgbin=$(ls -d /usr/lib/postgresql/*/bin | tail -1)
if [ ! -f "$base/pg/PG_VERSION" ]; then
  mkdir -p "$base/pg" && chown postgres "$base/pg"
  su postgres -c "$pgbin/initdb -D $base/pg -U postgres --auth=md5 --pwfile=<(echo postgres)" >&2
fi
su postgres -c "$pgbin/pg_ctl -D $base/pg -o '-p $PGPORT -k $base -c listen_addresses=127.0.0.1' -l $base/pg.log -w status" >/dev/null 2>&1 \
  || su postgres -c "$pgbin/pg_ctl -D $base/pg -o '-p $PGPORT -k $base -c listen_addresses=127.0.0.1' -l $base/pg.log -w start" >&2
# MariaDB (MySQL dialect)
if [ ! -d "$base/my/mysql" ]; then
  mkdir -p "$base/my" && chown mysql "$base/my"
  mariadb-install-db --user=mysql --datadir="$base/my" --auth-root-authentication-method=normal >&2
fi
if ! mariadb-admin --protocol=tcp -h127.0.0.1 -P"$MYSQL_PORT" -uroot -proot ping >/dev/null 2>&1; then
  (mariadbd --user=mysql --datadir="$base/my" --port="$MYSQL_PORT" --bind-address=127.0.0.1 \
     --socket="$base/my.sock" --pid-file="$base/my.pid" >"$base/my.log" 2>&1 &)
  for i in $(seq 1 60); do mariadb-admin --socket="$base/my.sock" -uroot ping >/dev/null 2>&1 && break; sleep 1; done
  mariadb --socket="$base/my.sock" -uroot -e "ALTER USER 'root'@'localhost' IDENTIFIED BY 'root'; CREATE USER IF NOT EXISTS 'root'@'127.0.0.1' IDENTIFIED BY 'root'; GRANT ALL ON *.* TO 'root'@'127.0.0.1' WITH GRANT OPTION;" >&2 2>/dev/null || true
fi
# ClickHouse: HTTP port for JDBC, the other ports beside it; data under $base/ch
if ! (exec 3<>"/dev/tcp/127.0.0.1/$CLICKHOUSE_PORT") 2>/dev/null; then
  mkdir -p "$base/ch" && chown clickhouse "$base/ch"
  su clickhouse -s /bin/sh -c "cd $base/ch && clickhouse-server --config-file=/etc/clickhouse-server/config.xml --daemon \
    --pid-file=$base/ch.pid -- --path=$base/ch/ --tmp_path=$base/ch/tmp/ --user_files_path=$base/ch/user_files/ \
    --format_schema_path=$base/ch/format_schemas/ --http_port=$CLICKHOUSE_PORT --tcp_port=$((CLICKHOUSE_PORT + 1)) \
    --interserver_http_port=$((CLICKHOUSE_PORT + 2)) --listen_host=127.0.0.1 --logger.log=$base/ch.log --logger.errorlog=$base/ch.err.log" >&2
  for i in $(seq 1 60); do (exec 3<>"/dev/tcp/127.0.0.1/$CLICKHOUSE_PORT") 2>/dev/null && break; sleep 1; done
fi
echo "export PGHOST=127.0.0.1 PGPORT=$PGPORT PGUSER=postgres PGPASSWORD=postgres"
echo "export MYSQL_HOST=127.0.0.1 MYSQL_PORT=$MYSQL_PORT MYSQL_USER=root MYSQL_PASSWORD=root"
echo "export CLICKHOUSE_HOST=127.0.0.1 CLICKHOUSE_PORT=$CLICKHOUSE_PORT CLICKHOUSE_USER=default CLICKHOUSE_PASSWORD="

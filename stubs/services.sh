#!/usr/bin/env bash
# Starts and stops the app's local back ends: PostgreSQL, the Parse backend (stubs/parse-server,
# http://127.0.0.1:1337/parse, on a new seeded database each time it is started here) and the NCS beacon server stand-in
# (stubs/ncs-server, 127.0.0.1:80).
#   bash stubs/services.sh start   installs what is missing, starts only what is not up, and records what it started
#   bash stubs/services.sh stop    ends only what start recorded
# Pid files, markers and logs go to stubs/.run (git-ignored).
set -euo pipefail

DIR=$(cd "$(dirname "$0")" && pwd)
RUN=$DIR/.run
PG_VERSION=15
PG_CLUSTER=main
DB=puebla
DB_USER=puebla
DB_PASS=puebla

as_root() {
	if [ "$(id -u)" = 0 ]; then "$@"; else sudo "$@"; fi
}

as_postgres() {
	if [ "$(id -u)" = 0 ]; then (cd / && runuser -u postgres -- "$@"); else (cd / && sudo -u postgres "$@"); fi
}

parse_up() {
	node -e "fetch('http://127.0.0.1:1337/parse/health').then(r => process.exit(r.ok ? 0 : 1), () => process.exit(1))"
}

ncs_up() {
	(exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null
}

# wait_for SECONDS COMMAND...: true once COMMAND succeeds
wait_for() {
	local n=$1
	shift
	until "$@"; do
		n=$((n - 1))
		[ "$n" -gt 0 ] || return 1
		sleep 1
	done
}

# launch NAME FILE: runs node FILE in its own session, log and pid in $RUN
launch() {
	setsid node "$2" >"$RUN/$1.log" 2>&1 </dev/null &
	echo $! >"$RUN/$1.pid"
}

# What a fresh Debian machine lacks for the build (aapt, its framework resources, unzip) and the servers.
install() {
	local missing=""
	for p in aapt android-framework-res unzip postgresql; do
		dpkg -s "$p" >/dev/null 2>&1 || missing="$missing $p"
	done
	if [ -n "$missing" ]; then
		as_root apt-get update -q
		as_root env DEBIAN_FRONTEND=noninteractive apt-get install -y -q $missing
	fi
}

start() {
	install
	mkdir -p "$RUN"

	if ! pg_isready -q -h 127.0.0.1 -p 5432; then
		as_root pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" start
		touch "$RUN/postgres.started"
		wait_for 30 pg_isready -q -h 127.0.0.1 -p 5432
	fi
	if ! parse_up; then
		# A Parse server started here begins on a new database and files folder, then the seed.
		rm -rf "$DIR/parse-server/files"
		as_postgres psql -q -v ON_ERROR_STOP=1 -v user="$DB_USER" -v pass="$DB_PASS" -v db="$DB" <<'SQL'
SELECT NOT EXISTS (SELECT 1 FROM pg_roles WHERE rolname = :'user') AS falta_rol \gset
\if :falta_rol
CREATE ROLE :"user" LOGIN PASSWORD :'pass';
\endif
DROP DATABASE IF EXISTS :"db" WITH (FORCE);
CREATE DATABASE :"db" OWNER :"user";
SQL

		if [ ! -d "$DIR/parse-server/node_modules" ]; then
			(cd "$DIR/parse-server" && npm ci --no-audit --no-fund)
		fi
		launch parse-server "$DIR/parse-server/index.js"
		if ! wait_for 60 parse_up; then
			tail -n 20 "$RUN/parse-server.log" >&2
			exit 1
		fi
	fi
	node "$DIR/parse-server/seed.js"

	if ! ncs_up; then
		launch ncs-server "$DIR/ncs-server/server.js"
		if ! wait_for 10 ncs_up; then
			tail -n 20 "$RUN/ncs-server.log" >&2
			exit 1
		fi
	fi
	echo "Parse: http://127.0.0.1:1337/parse  NCS: http://127.0.0.1:80"
}

# stop_node NAME: ends the process recorded in $RUN/NAME.pid if it is still the one started
stop_node() {
	local pidfile=$RUN/$1.pid pid
	[ -f "$pidfile" ] || return 0
	pid=$(cat "$pidfile")
	if grep -qa "$DIR/$1/" "/proc/$pid/cmdline" 2>/dev/null; then
		kill "$pid"
		wait_for 10 eval "! kill -0 $pid 2>/dev/null" || kill -9 "$pid"
	fi
	rm -f "$pidfile"
}

stop() {
	stop_node ncs-server
	stop_node parse-server
	if [ -f "$RUN/postgres.started" ]; then
		as_root pg_ctlcluster "$PG_VERSION" "$PG_CLUSTER" stop
		rm -f "$RUN/postgres.started"
	fi
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	*) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

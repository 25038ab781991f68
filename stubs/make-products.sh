#!/bin/sh
# Stand-in product installs for a run of the import service (002_com) off Windows: makes the
# install folders of a License Server, a QA Wizard Pro server and a TestTrack server with their
# SQLite databases (sqlite3), and the registry file that the WinRegistry stand-in reads
# (<folder>/registry.txt, for -Dwinregistry.file; keys of a 64-bit JVM).
# TestTrack lists its projects in TTDBS: two SQLite projects (TTServDb/TTDbs/<dir>/ttproj.db) and
# one whose database is PostgreSQL. Given PostgreSQL's host, port, database and user, the
# TestTrack server keeps TTDBS in that database (made with psql) and the registry holds its
# connection, user name and password encrypted with the import service's StringEncryption (from
# 002_com/target/almsi.jar); without them, the server database is TTServDb/ttserv.db.
# Usage: make-products.sh <folder> [<pg host> <pg port> <pg database> <pg user> [<pg password>]]
set -e
[ -n "$1" ] || { echo "usage: $0 <folder> [<pg host> <pg port> <pg database> <pg user> [<pg password>]]" >&2; exit 2; }
mkdir -p "$1" && DIR=$(cd "$1" && pwd)
JAR="$(cd "$(dirname "$0")/.." && pwd)/002_com/target/almsi.jar"
ROOT='HKEY_LOCAL_MACHINE\SOFTWARE\Wow6432Node\Zenribex Software'
uuid() { cat /proc/sys/kernel/random/uuid; }
LS_ID=$(uuid); QAW_ID=$(uuid); TT_ID=$(uuid)
conn_uuid() { echo "CREATE TABLE RDBMSOPTNS (OptDesc TEXT, OptValue TEXT); INSERT INTO RDBMSOPTNS VALUES ('ConnUUID', '$(uuid)'), ('DbVersion', '1');"; }
encrypt() { java -cp "$JAR" -Dloader.main=groovy.ui.GroovyMain org.springframework.boot.loader.PropertiesLauncher \
  -e "print new com.zenribex.almrp.StringEncryption().EncryptString(args[0], $2)" "$1"; }

rm -rf "$DIR/LicenseServer" "$DIR/QAWizard" "$DIR/TestTrack"
mkdir -p "$DIR/LicenseServer/LicenseServDb" "$DIR/QAWizard/QAWServerDb" "$DIR/TestTrack/TTServDb/TTDbs/Sample Project" "$DIR/TestTrack/TTServDb/TTDbs/Web Portal"
touch "$DIR/LicenseServer/Zenribex License Server.exe" "$DIR/QAWizard/QAWServer.exe" "$DIR/TestTrack/TestTrack Server.exe"

sqlite3 "$DIR/LicenseServer/LicenseServDb/LSServer.db" "$(conn_uuid)"

sqlite3 "$DIR/QAWizard/QAWServerDb/QAWServer.db" "CREATE TABLE QAW_DB_VERSION (SERVER_UID TEXT, DB_VERSION INTEGER);
  INSERT INTO QAW_DB_VERSION VALUES ('$(uuid)', 1);"
cat > "$DIR/QAWizard/QAWServerConfig.xml" <<EOF
<ServerConfiguration>
  <EnableAlmReportingPlatform>true</EnableAlmReportingPlatform>
  <DatabaseConfiguration>
    <DatabaseFilePath>$DIR/QAWizard/QAWServerDb/QAWServer.db</DatabaseFilePath>
  </DatabaseConfiguration>
</ServerConfiguration>
EOF

P1=$(uuid); P2=$(uuid); P3=$(uuid)
TTDBS="CREATE TABLE TTDBS (idRecord INTEGER PRIMARY KEY, DbPath TEXT, TTProjUUID TEXT, DbDesc TEXT, TTProjVers TEXT, TTProjName TEXT, RDBMSConn INTEGER, Active INTEGER);
  INSERT INTO TTDBS VALUES (1, 'Sample Project', '$P1', 'Sample Project', '2019.0', 'TTNATIVE', 0, 1),
    (2, 'Web Portal', '$P2', 'Web Portal', '2019.0', 'TTNATIVE', 0, 1),
    (3, '', '$P3', 'Billing', '2019.0', 'TTPOSTGRESQL', 1, 1),
    (4, 'Retired', '$(uuid)', 'Retired', '2016.1', 'TTNATIVE', 0, 0);"
sqlite3 "$DIR/TestTrack/TTServDb/ttserv.db" "$(conn_uuid) $TTDBS"
project() {
  sqlite3 "$DIR/TestTrack/TTServDb/TTDbs/$2/ttproj.db" "$(conn_uuid)
    CREATE TABLE TTPROJECTS (PROJECTID INTEGER PRIMARY KEY, TTPROJNAME TEXT, TTPROJUUID TEXT, TTSERVUUID TEXT, TTPROJVERS TEXT, TTSERVDBID INTEGER);
    INSERT INTO TTPROJECTS VALUES (1, '$2', '$3', '$TT_ID', '2019.0', $1);"
}
project 1 'Sample Project' "$P1"
project 2 'Web Portal' "$P2"

DBTYPE=6
if [ -n "$5" ]; then
  DBTYPE=5
  echo "SET client_min_messages = warning; DROP TABLE IF EXISTS TTDBS; $TTDBS" | psql -q -v ON_ERROR_STOP=1 -h "$2" -p "$3" -d "$4" -U "$5"
fi

R="$DIR/registry.txt"
cat > "$R" <<EOF
$ROOT\\License Server\\Directory64=$DIR/LicenseServer
$ROOT\\License Server\\License Server\\ServerID=$LS_ID
$ROOT\\License Server\\License Server\\ServerDbType=6
$ROOT\\QA Wizard Pro\\baseDir=$DIR/QAWizard
$ROOT\\QA Wizard Pro\\QA Wizard Pro Server\\ServerID=$QAW_ID
$ROOT\\TestTrack Pro\\Directory_64=$DIR/TestTrack
$ROOT\\TestTrack Pro\\TestTrack Server\\ServerID=$TT_ID
$ROOT\\TestTrack Pro\\TestTrack Server\\ServerDbType=$DBTYPE
EOF
if [ -n "$5" ]; then
  cat >> "$R" <<EOF
$ROOT\\TestTrack Pro\\TestTrack Server\\DBHost=$2
$ROOT\\TestTrack Pro\\TestTrack Server\\DBPort=$3
$ROOT\\TestTrack Pro\\TestTrack Server\\DBName=$4
$ROOT\\TestTrack Pro\\TestTrack Server\\DBUsername=$(encrypt "$5" 77)
$ROOT\\TestTrack Pro\\TestTrack Server\\DBPassword=$(encrypt "$6" 23)
EOF
fi
echo "$R"

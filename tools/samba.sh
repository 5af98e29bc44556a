#!/bin/bash
# Starts Debian's samba on 127.0.0.1:445 for runs and tests: share "ledu" holding a few test files and a folder,
# user ledu / ledu123 (SMB1 allowed, as the jcifs client speaks it). Usage: tools/samba.sh start|stop
set -e
D=${SAMBA_DIR:-/tmp/ledu-samba}
if [ "$1" = stop ]; then [ -f $D/run/smbd.pid ] && kill "$(cat $D/run/smbd.pid)" 2>/dev/null; exit 0; fi
mkdir -p $D/{private,lock,state,cache,run,share/movies}
echo "ledu test file" > $D/share/readme.txt
echo "movie placeholder" > $D/share/movies/clip.mp4
cat > $D/smb.conf <<C
[global]
  workgroup = WORKGROUP
  interfaces = 127.0.0.1
  bind interfaces only = yes
  smb ports = 445
  server min protocol = NT1
  ntlm auth = yes
  disable netbios = yes
  private dir = $D/private
  lock directory = $D/lock
  state directory = $D/state
  cache directory = $D/cache
  pid directory = $D/run
  ncalrpc dir = $D/run/ncalrpc
  log file = $D/smbd.log
  passdb backend = tdbsam
[ledu]
  path = $D/share
  read only = no
  valid users = ledu
C
id ledu >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin ledu
chown -R ledu $D/share
(echo ledu123; echo ledu123) | smbpasswd -c $D/smb.conf -s -a ledu >/dev/null
[ -f $D/run/smbd.pid ] && kill "$(cat $D/run/smbd.pid)" 2>/dev/null && sleep 1
smbd -D -s $D/smb.conf
for i in $(seq 20); do smbclient -s $D/smb.conf //127.0.0.1/ledu -U ledu%ledu123 -c ls >/dev/null 2>&1 && exit 0; sleep 0.5; done
echo "samba did not start; see $D/smbd.log" >&2; exit 1

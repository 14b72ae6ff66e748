#!/usr/bin/env bash
# Starts the Samba server the SMB tests and runs use: smbd on 127.0.0.1 only (ports 445 and 139), SMB1 (NT1) allowed
# for jcifs 1.3.17, share "test" of /srv/smbtest, user smbtest / password smbpass. Its own config, state and
# password database (under /etc/samba/smb-test.conf and /var/lib/samba-test), so the system's Samba is left alone.
# Idempotent: a second call finds the server running and only refreshes the share and the user. Run as root.
set -euo pipefail
command -v smbd >/dev/null || { apt-get update -q; DEBIAN_FRONTEND=noninteractive apt-get install -y -q samba; }
conf=/etc/samba/smb-test.conf
state=/var/lib/samba-test
share=/srv/smbtest
user=smbtest
pass=smbpass
mkdir -p "$share/docs" "$state/lock" "$state/state" "$state/cache" "$state/private" "$state/pid" /var/log/samba
[ -f "$share/readme.txt" ] || echo "Samba test share" > "$share/readme.txt"
id -u "$user" >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin "$user"
chown -R "$user" "$share"
cat > "$conf" <<EOF
[global]
   workgroup = WORKGROUP
   server role = standalone server
   interfaces = 127.0.0.1
   bind interfaces only = yes
   smb ports = 445 139
   server min protocol = NT1
   ntlm auth = yes
   map to guest = never
   disable netbios = yes
   load printers = no
   printing = bsd
   printcap name = /dev/null
   disable spoolss = yes
   pid directory = $state/pid
   lock directory = $state/lock
   state directory = $state/state
   cache directory = $state/cache
   private dir = $state/private
   log file = /var/log/samba/log.smbd-test
[test]
   path = $share
   read only = no
   valid users = $user
EOF
printf '%s\n%s\n' "$pass" "$pass" | smbpasswd -c "$conf" -s -a "$user" >/dev/null
pid=$(cat "$state/pid/smbd.pid" 2>/dev/null || true)
if [ -z "$pid" ] || ! kill -0 "$pid" 2>/dev/null; then
  smbd -D -s "$conf"
fi
for _ in $(seq 1 50); do
  if (exec 3<>/dev/tcp/127.0.0.1/445) 2>/dev/null; then echo "smbd: smb://127.0.0.1/test ($user) ready"; exit 0; fi
  sleep 0.2
done
echo "smbd did not start on 127.0.0.1:445 (see /var/log/samba/log.smbd-test)" >&2
exit 1

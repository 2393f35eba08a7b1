#!/usr/bin/env bash
# The loopback xpra host that dVirtual drives over SSH: Debian's openssh-server, xpra and xterm, the locales that
# ApplicationLocale and TranslationLocale name, the OS accounts that the sample user.xml names (login shell bash,
# password "dvirtual", or $DVIRTUAL_PASSWORD), and an own sshd on 127.0.0.1:2222.
# Usage (as root): xpra-host.sh start | stop        Safe to run twice.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
users_xml=${DVIRTUAL_USERS_XML:-$here/config/user.xml}
password=${DVIRTUAL_PASSWORD:-dvirtual}
state=/run/dvirtual-host
pid_file=$state/sshd.pid
port=2222

running() { [ -f "$pid_file" ] && kill -0 "$(cat "$pid_file")" 2>/dev/null; }

start() {
  local missing=()
  for package in openssh-server xpra xterm locales; do
    dpkg -s "$package" >/dev/null 2>&1 || missing+=("$package")
  done
  if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${missing[@]}"
  fi

  if ! locale -a | grep -qix 'en_US.utf8' || ! locale -a | grep -qix 'sl_SI.utf8'; then
    sed -i -E 's/^# *(en_US.UTF-8 UTF-8|sl_SI.UTF-8 UTF-8)/\1/' /etc/locale.gen
    locale-gen
  fi

  for user in $(sed -n 's:.*<username>[[:space:]]*\([^<[:space:]]*\)[[:space:]]*</username>.*:\1:p' "$users_xml"); do
    id -u "$user" >/dev/null 2>&1 || useradd -m -s /bin/bash "$user"
    echo "$user:$password" | chpasswd
    # Debian's Xsession start line would open an extra window in every xpra session
    su - "$user" -c 'mkdir -p ~/.xpra && printf "start = /bin/true\n" > ~/.xpra/xpra.conf'
  done

  running && { echo "sshd already runs on 127.0.0.1:$port (pid $(cat "$pid_file"))"; return; }
  mkdir -p "$state" /run/sshd
  ssh-keygen -A >/dev/null
  cat > "$state/sshd_config" <<CONF
Port $port
ListenAddress 127.0.0.1
PidFile $pid_file
KbdInteractiveAuthentication no
PasswordAuthentication yes
UsePAM yes
PrintMotd no
AcceptEnv LANG LC_*
Subsystem sftp /usr/lib/openssh/sftp-server
CONF
  /usr/sbin/sshd -t -f "$state/sshd_config"
  /usr/sbin/sshd -f "$state/sshd_config" -E "$state/sshd.log"
  for _ in $(seq 50); do
    running && (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null && { echo "sshd runs on 127.0.0.1:$port (pid $(cat "$pid_file"))"; return; }
    sleep 0.1
  done
  echo "sshd did not start, see $state/sshd.log" >&2
  exit 1
}

stop() {
  if running; then
    kill "$(cat "$pid_file")"
    echo "sshd on 127.0.0.1:$port stopped"
  fi
  rm -f "$pid_file"
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac

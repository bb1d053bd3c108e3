#!/bin/bash
# Stand-in for a USB Wi-Fi adapter plugged into the box. Runs the command it is given in a private
# mount namespace where a tmpfs covers /sys/class and /sys/class/usb_device holds one Ralink WLAN
# entry (device/manufacturer, device/product), as NetworkSettings scans for it; the Wi-Fi rows
# then stay. Needs root (unshare -m). Usage: bash stubs/wifi-adapter.sh <command> [args...]
[ $# -gt 0 ] || { echo "usage: $0 command [args...]" >&2; exit 2; }
exec unshare -m --propagation private bash -c '
set -e
mount -t tmpfs wifi-adapter /sys/class
dev=/sys/class/usb_device/usbdev1.2/device
mkdir -p "$dev"
echo Ralink > "$dev/manufacturer"
echo "802.11 n WLAN" > "$dev/product"
exec "$@"' wifi-adapter "$@"

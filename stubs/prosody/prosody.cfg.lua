-- Chat server for the app's conversations (stand-in setup, not part of the app): Debian's prosody
-- on 127.0.0.1:5222 only, without TLS, with in-band registration so each user gets an account.
-- Data and pid live in $PROSODY_DIR (a temp folder made by start.sh).

local dir = ENV_PROSODY_DIR or "/tmp/prosody-afinally"

run_as_root = true
daemonize = false
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
certificates = dir .. "/certs"
log = { info = "*console" }

interfaces = { "127.0.0.1" }
local_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { }
https_ports = { }
c2s_direct_tls_ports = { }

modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "offline", "posix" }
modules_disabled = { "s2s", "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_hashed"
storage = "internal"

VirtualHost "localhost"

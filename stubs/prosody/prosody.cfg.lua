-- Debian's prosody as the app's XMPP server (xmpp.chat.example:5222), started by ./start from the
-- project's root: no TLS, PLAIN allowed without it, in-band registration on; the chat account
-- replacement is the broadcast component that hands a group call to its brokers.
run_as_root = true
daemonize = false
pidfile = "target/prosody/prosody.pid"
data_path = "target/prosody/data"
log = { info = "target/prosody/prosody.log" }
modules_enabled = { "roster"; "saslauth"; "disco"; "register"; "offline"; "ping"; "presence"; "message"; "iq" }
modules_disabled = { "tls" }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true
authentication = "internal_plain"
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
-- pictures and voice travel inside messages as Base64: a camera photo must fit
c2s_stanza_size_limit = 10 * 1024 * 1024
component_stanza_size_limit = 10 * 1024 * 1024
component_ports = { 5347 }
component_interfaces = { "127.0.0.1" }
VirtualHost "xmpp.chat.example"
Component "broadcast.xmpp.chat.example"
  component_secret = "secret"

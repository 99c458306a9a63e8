-- Debian's prosody as the app's XMPP server on this machine (stubs/start.sh fills in @DIR@, @DATA@ and @PORT@).
-- SASL is off in the app (legacy jabber:iq:auth), so plain legacy auth is allowed here.
data_path = "@DATA@"
pidfile = "@DATA@/prosody.pid"
daemonize = false
admins = { }
modules_enabled = {
    "roster"; "legacyauth"; "saslauth"; "disco"; "presence"; "message";
    "groups"; "offline"; "register"; "ping";
}
modules_disabled = { "s2s"; }
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
-- Legacy auth never raises the session to the authenticated stanza size limit, and parameter
-- files and run records travel as stanzas larger than the 10000 bytes allowed before it.
c2s_unauthed_stanza_size_limit = 1024*256
authentication = "internal_plain"
storage = "internal"
c2s_ports = { @PORT@ }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = { }
http_ports = { }
https_ports = { }
groups_file = "@DIR@/groups.txt"
log = { info = "@DATA@/prosody.log"; error = "@DATA@/prosody.err"; }
VirtualHost "localhost"

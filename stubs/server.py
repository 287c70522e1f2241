#!/usr/bin/env python3
"""Stand-in for the outside servers the app calls (stubs/server.py): a local test double, not part of the app.

One threaded process on 127.0.0.1:$STUB_PORT (default 18443). Started by stubs/start.sh.
* Plain HTTP = the IPTV panel a user types as http://127.0.0.1:PORT, all computed from stubs/catalogue.json:
  player_api.php (username/password[/action] from the query, an urlencoded or a multipart form), get.php?type=m3u
  and the same list as a plain link /playlist/U/P.m3u,
  /live/U/P/ID.ts|.m3u8, /timeshift/U/P/MINUTES/yyyy-MM-dd:HH-mm/ID.ts,
  /logo/ID.png (media and logos are made here; 404 for an unknown id or wrong credentials).
* CONNECT host:443 (the JVM's https proxy: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT, trust store
  $STUB_DIR/truststore.jks / changeit): TLS with $STUB_DIR/cert.pem + key.pem, then by host:
    iptv-backend.example /api/...      device backend: never activates any device (always "inactive");
                                       keeps each device's playlists while it runs
    config-host.example /api/app-settings.php   {"success":true,"data":stubs/settings.json}
    ipwho.is /, api.open-meteo.com /v1/forecast  from stubs/weather.json
  Any other host gets 502: the stub never connects out.
Settings override: settings are read on every request; when $STUB_DIR/settings_override.json exists, its objects
are merged key by key over stubs/settings.json, e.g. {"app_update":{"status":true,"version":"7"}} or
{"features":{"maintenance":true}}. Delete the file to return to the defaults.
Env: STUB_PORT (18443), STUB_DIR (/tmp/cyrevex-stubs). Each request is printed to stdout and appended as
"METHOD host path" to $STUB_DIR/requests.log.
"""
import base64, json, os, re, ssl, struct, threading, time, zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
PORT = int(os.environ.get('STUB_PORT', '18443'))
DIR = os.environ.get('STUB_DIR', '/tmp/cyrevex-stubs')
TLS_HOSTS = ('iptv-backend.example', 'config-host.example', 'ipwho.is', 'api.open-meteo.com')
LOCK = threading.Lock()


def load(path):
    with open(path, encoding='utf-8') as f:
        return json.load(f)


CAT = load(os.path.join(HERE, 'catalogue.json'))
PLACES = load(os.path.join(HERE, 'weather.json'))['places']
BACKEND = {'next_id': 1, 'devices': {}}
TLS = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
TLS.load_cert_chain(os.path.join(DIR, 'cert.pem'), os.path.join(DIR, 'key.pem'))
KINDS = {'live': CAT['channels'], 'movie': CAT['movies'], 'series': CAT['series']}
LIVE = re.compile(r'/live/([^/]+)/([^/]+)/(\d+)\.(ts|m3u8)$')
SHIFT = re.compile(r'/timeshift/([^/]+)/([^/]+)/(\d+)/(\d{4}-\d\d-\d\d:\d\d-\d\d)/(\d+)\.ts$')


# ---- IPTV panel ---------------------------------------------------------------------------------
def fmt(ts):
    return time.strftime('%Y-%m-%d %H:%M:%S', time.gmtime(ts))


def b64(s):
    return base64.b64encode(s.encode()).decode()


def find_user(name, pw):
    return next((u for u in CAT['users'] if u['username'] == name and u['password'] == pw), None)


def find(kind, sid):
    return next((x for x in KINDS[kind] if str(x['id']) == str(sid)), None)


def login(u, host):
    now, day, s = int(time.time()), 86400, CAT['server']
    return {'user_info': {'username': u['username'], 'password': u['password'], 'message': s['message'], 'auth': 1,
                          'status': u['status'], 'exp_date': str(now + u['days_left'] * day),
                          'is_trial': str(u['is_trial']), 'active_cons': '0',
                          'created_at': str(now - u['days_since_created'] * day),
                          'max_connections': str(u['max_connections'])},
            'server_info': {'xui': s['xui'], 'version': s['version'], 'revision': s['revision'],
                            'url': host.rsplit(':', 1)[0], 'port': str(PORT), 'https_port': '', 'server_protocol': 'http',
                            'rtmp_port': '', 'timestamp_now': now, 'time_now': fmt(now), 'timezone': s['timezone']}}


def categories(kind):
    return [{'category_id': str(c['id']), 'category_name': c['name']} for c in CAT[kind + '_categories']]


def streams(kind, host, cat):
    out = []
    for x in KINDS[kind]:
        if cat and str(x['category']) != cat:
            continue
        o = {'name': x['name'], 'category_id': str(x['category'])}
        icon = 'http://%s/logo/%d.png' % (host, x['id'])
        if kind == 'live':
            o.update(stream_type='live', stream_id=x['id'], stream_icon=icon, tv_archive=1 if x['archive_days'] else 0,
                     tv_archive_duration=x['archive_days'])
        elif kind == 'movie':
            o.update(stream_type='movie', stream_id=x['id'], stream_icon=icon, rating=str(x['rating']))
        else:
            o.update(series_id=x['id'], cover=icon, rating=str(x['rating']))
        out.append(o)
    return out


def short_epg(sid):
    c = find('live', sid)
    if not c:
        return {'epg_listings': []}
    now = int(time.time())
    hour, window = now - now % 3600, c['archive_days'] * 86400
    out = []
    for off, mins, title in c['programmes']:
        s = hour + off * 60
        e = s + mins * 60
        out.append({'title': b64(title), 'start': fmt(s), 'end': fmt(e), 'start_timestamp': str(s),
                    'stop_timestamp': str(e), 'has_archive': 1 if window and e <= now and s >= now - window else 0})
    return {'epg_listings': out}


def m3u(u, host):
    base, cred = 'http://' + host, '%s/%s' % (u['username'], u['password'])
    lines = ['#EXTM3U']
    for kind, cats in (('live', 'live'), ('movie', 'vod'), ('series', 'series')):
        names = {c['id']: c['name'] for c in CAT[cats + '_categories']}
        for x in KINDS[kind]:
            lines.append('#EXTINF:-1 tvg-logo="%s/logo/%d.png" group-title="%s",%s'
                         % (base, x['id'], names[x['category']], x['name']))
            lines.append('%s/%s/%s/%d.%s' % (base, kind, cred, x['id'], 'ts' if kind == 'live' else 'mp4'))
    return '\n'.join(lines) + '\n'


def crc_mpeg(data):
    c = 0xFFFFFFFF
    for b in data:
        c ^= b << 24
        for _ in range(8):
            c = ((c << 1) ^ 0x04C11DB7 if c & 0x80000000 else c << 1) & 0xFFFFFFFF
    return struct.pack('>I', c)


def ts_file():
    """A short MPEG-TS file: a PAT, a PMT of one programme without streams (so a player prepares and
    ends at once), then null packets (PID 0x1FFF)."""
    packet = lambda pid, payload: b'\x47' + struct.pack('>H', pid) + b'\x10' + payload[:184].ljust(184, b'\xff')
    pat = b'\x00\xb0\x0d\x00\x01\xc1\x00\x00\x00\x01\xf0\x00'
    pmt = b'\x02\xb0\x0d\x00\x01\xc1\x00\x00\xff\xff\xf0\x00'
    return (packet(0x4000, b'\x00' + pat + crc_mpeg(pat)) + packet(0x5000, b'\x00' + pmt + crc_mpeg(pmt))
            + packet(0x1FFF, b'') * 62)


def png(seed):
    """A 16x16 PNG of one colour derived from the id."""
    rgb = bytes((zlib.crc32(str(seed).encode()) >> s) & 255 for s in (0, 8, 16))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', 16, 16, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress((b'\x00' + rgb * 16) * 16)) + chunk(b'IEND', b''))


def panel(path, p, host):
    name = path.rsplit('/', 1)[-1]
    if name == 'player_api.php':
        u = find_user(p.get('username'), p.get('password'))
        if not u:
            return 200, {'user_info': {'auth': 0}}
        action, cat = p.get('action', ''), p.get('category_id') or None
        if not action:
            return 200, login(u, host)
        for pre, k in (('live', 'live'), ('vod', 'movie'), ('series', 'series')):
            if action == 'get_%s_categories' % pre:
                return 200, categories(pre)
            if action == ('get_series' if pre == 'series' else 'get_%s_streams' % pre):
                return 200, streams(k, host, cat)
        if action == 'get_short_epg':
            return 200, short_epg(p.get('stream_id', ''))
        return 200, []
    plain = re.fullmatch(r'/playlist/([^/]+)/([^/]+)\.m3u', path)
    if name == 'get.php' or plain:
        u = find_user(*map(unquote, plain.groups())) if plain else find_user(p.get('username'), p.get('password'))
        if not u:
            return 403, b'', 'text/plain'
        return 200, m3u(u, host), 'audio/x-mpegurl'
    m = re.fullmatch(r'/logo/(\d+)\.png', path)
    if m:
        known = any(find(k, m.group(1)) for k in KINDS)
        return (200, png(m.group(1)), 'image/png') if known else (404, {'error': 'unknown logo'})
    m, t = LIVE.fullmatch(path), SHIFT.fullmatch(path)
    if m:
        user, pw, sid, ext = m.groups()
    elif t:
        (user, pw, _, _, sid), ext = t.groups(), 'ts'
    else:
        return 404, {'error': 'not found'}
    x = find('live', sid)
    if not find_user(unquote(user), unquote(pw)) or not x or (t and not x['archive_days']):
        return 404, {'error': 'unknown stream or wrong credentials'}
    if ext == 'm3u8':
        return 200, '#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:2\n#EXT-X-MEDIA-SEQUENCE:%d\n#EXTINF:2.0,\n%s.ts\n' \
            % (int(time.time()) // 2, sid), 'application/vnd.apple.mpegurl'
    return 200, ts_file(), 'video/mp2t'


# ---- device backend (never activates a device) ----------------------------------------------------
def backend(path, p):
    ident = p.get('device_key')
    ep = path[len('/api/'):].strip('/') if path.startswith('/api/') else ''
    if not ident:
        return 400, {'success': False, 'message': 'Missing device identity'}
    with LOCK:
        lists = BACKEND['devices'].get(ident, [])
        if ep in ('device/register', 'device/check', 'device/status', 'playlist/get'):
            return 200, {'success': True, 'status': 'inactive', 'message': 'Device is not activated',
                         'playlists': lists}
        fields = ('name', 'type', 'url', 'username', 'password')
        if ep == 'playlist/add':
            item = dict({'id': str(BACKEND['next_id'])}, **{k: str(p.get(k) or '') for k in fields})
            BACKEND['next_id'] += 1
            BACKEND['devices'].setdefault(ident, []).append(item)
            return 200, {'success': True, 'message': 'Playlist added'}
        if ep == 'playlist/update':
            item = next((x for x in lists if x['id'] == str(p.get('playlist_id'))), None)
            if not item:
                return 404, {'success': False, 'message': 'Playlist not found'}
            item.update({k: str(p[k]) for k in fields if p.get(k) is not None})
            return 200, {'success': True, 'message': 'Playlist updated'}
    return 404, {'success': False, 'message': 'Unknown endpoint'}


# ---- remote settings, location, weather -------------------------------------------------------------
def merge(a, b):
    for k, v in b.items():
        if isinstance(v, dict) and isinstance(a.get(k), dict):
            merge(a[k], v)
        else:
            a[k] = v
    return a


def settings():
    s = load(os.path.join(HERE, 'settings.json'))
    override = os.path.join(DIR, 'settings_override.json')
    if os.path.exists(override):
        merge(s, load(override))
    s.pop('_what', None)
    return {'success': True, 'data': s}


def weather(p):
    lat, lon = float(p['latitude']), float(p['longitude'])
    w = min(PLACES, key=lambda x: (x['latitude'] - lat) ** 2 + (x['longitude'] - lon) ** 2)
    return 200, {'current_weather': {'temperature': w['temperature'], 'weathercode': w['weathercode']}}


# ---- HTTP plumbing ------------------------------------------------------------------------------------
def multipart(body, ctype):
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    out = {}
    for part in body.split(b'--' + m.group(1).encode()) if m else []:
        head, sep, val = part.partition(b'\r\n\r\n')
        n = re.search(rb'name="([^"]*)"', head)
        if sep and n:
            out[n.group(1).decode()] = (val[:-2] if val.endswith(b'\r\n') else val).decode('utf-8', 'replace')
    return out


class Handler(BaseHTTPRequestHandler):
    protocol_version = 'HTTP/1.1'
    timeout = 120
    tunnel = None

    def log_line(self, host):
        line = '%s %s %s' % (self.command, host, self.path)
        print(line, flush=True)
        with LOCK, open(os.path.join(DIR, 'requests.log'), 'a', encoding='utf-8') as f:
            f.write(line + '\n')

    def log_request(self, code='-', size='-'):
        pass

    def send(self, code, body, ctype='application/json; charset=utf-8'):
        if isinstance(body, str):
            body = body.encode('utf-8')
        elif not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode('utf-8')
        self.send_response(code)
        self.send_header('Content-Type', ctype)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_CONNECT(self):
        host = self.path.rsplit(':', 1)[0]
        self.log_line(host)
        if host not in TLS_HOSTS:
            self.close_connection = True
            return self.send(502, {'error': 'the stub serves only ' + ', '.join(TLS_HOSTS)})
        self.send_response(200, 'Connection established')
        self.end_headers()
        self.wfile.flush()
        try:
            self.connection = TLS.wrap_socket(self.connection, server_side=True)
        except (ssl.SSLError, OSError) as e:
            self.log_message('TLS with %s failed: %s', host, e)
            self.close_connection = True
            return
        self.rfile, self.wfile, self.tunnel = self.connection.makefile('rb'), self.connection.makefile('wb'), host

    def do_GET(self):
        u = urlsplit(self.path)
        p = dict(parse_qsl(u.query, keep_blank_values=True))
        n = int(self.headers.get('Content-Length') or 0)
        body, ctype = self.rfile.read(n) if n else b'', self.headers.get('Content-Type', '')
        if 'multipart/form-data' in ctype:
            p.update(multipart(body, ctype))
        elif 'json' in ctype:
            p.update(json.loads(body))
        elif body:
            p.update(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True))
        host = self.tunnel or self.headers['Host']
        self.log_line(host)
        if self.tunnel == 'iptv-backend.example':
            res = backend(u.path, p)
        elif self.tunnel == 'config-host.example':
            res = 200, settings()
        elif self.tunnel == 'ipwho.is':
            w = PLACES[0]
            res = 200, {'success': True, 'country': w['country'], 'latitude': w['latitude'], 'longitude': w['longitude']}
        elif self.tunnel == 'api.open-meteo.com':
            res = weather(p)
        else:
            res = panel(u.path, p, host)
        self.send(*res)

    do_POST = do_GET

    def finish(self):
        super().finish()
        if self.tunnel:
            self.connection.close()


if __name__ == '__main__':
    os.makedirs(DIR, exist_ok=True)
    print('stub listening on 127.0.0.1:%d (STUB_DIR=%s)' % (PORT, DIR), flush=True)
    ThreadingHTTPServer(('127.0.0.1', PORT), Handler).serve_forever()

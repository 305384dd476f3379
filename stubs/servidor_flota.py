#!/usr/bin/env python3
"""Stand-in of the fleet server for local runs and tests. This is NOT the real server.

It listens on 127.0.0.1:7001 and answers the app's `GET ...?data=<command> HTTP/1.1`
requests in plain text. The data parameter ends at "&"; its comma-separated fields are
URL-decoded one by one, so an encoded comma stays inside its field. It loads flota.json (next
to this script) at start and keeps every change in memory only; nothing is written back.
Start: python3 stubs/servidor_flota.py
"""
import json
import os
import signal
import socketserver
import sys
import threading
from urllib.parse import quote, unquote_plus

HOST, PORT = "127.0.0.1", 7001
DATA_FILE = os.path.join(os.path.dirname(os.path.abspath(__file__)), "flota.json")
ODB_IDS = ["distancia_total_recorrida", "temperatura_ambiente", "calidad_GSM",
           "temperatura_liquido_refrigerante", "voltaje_externo", "voltaje_bateria", "rpm", "arranque"]
ERROR, OK = "repuesta,error", "repuesta,ok"

with open(DATA_FILE, encoding="utf-8") as f:
    STATE = json.load(f)
LOCK = threading.Lock()


class Fallo(Exception):
    """Unknown user/car/id or missing fields: the answer is repuesta,error (as for ValueError)."""


def js(obj):  # compact JSON, UTF-8 text kept as is
    return json.dumps(obj, ensure_ascii=False, separators=(",", ":"))


def e7(deg):
    return int(round(float(deg) * 10000000))


def hms(text):
    return tuple(int(x) for x in str(text).split(":"))


def unpadded(text):
    return ":".join(str(x) for x in hms(text))


def user_by_id(uid):
    for u in STATE["usuarios"]:
        if u["id"] == uid:
            return u
    raise Fallo()


def car(cid):
    if cid not in STATE["coches"]:
        raise Fallo()
    return STATE["coches"][cid]


def args(f, n):
    if len(f) < n + 1 or any(x == "" for x in f[1:n + 1]):
        raise Fallo()
    return f[1:n + 1]


def identificate(f):
    name, pw = args(f, 2)
    for u in STATE["usuarios"]:
        if u["nombre"] == name and u["pass"] == pw:
            out = ["repuesta", u["limite"], u["id"], u["noti"], u["email"]]
            for cid in u["coches"]:
                out += [cid, car(cid)["nombre"]]
            return ",".join(out)
    raise Fallo()


def paramcoche(f):
    t = car(args(f, 1)[0])["telemetria"]
    info = {"lat": e7(t["lat"]), "lon": e7(t["lon"]), "alt": t["alt"], "sate": t["sate"],
            "velocidad_GPS": t["velocidad_GPS"], "hora": unpadded(t["hora"]),
            "year": t["year"], "month": t["month"], "day": t["day"],
            "ODB_IO": [{"id": k, "valor": int(t["ODB_IO"][k])} for k in ODB_IDS if k in t["ODB_IO"]]}
    return "lista_param," + js(info)


def dame_msm(f):
    name = args(f, 1)[0]
    users = [u for u in STATE["usuarios"] if u["nombre"] == name]
    if not users:
        raise Fallo()
    info = [{"id": m["id"], "titulo": quote(m["titulo"], safe=""), "mensaje": quote(m["mensaje"], safe=""),
             "leido": m.get("leido", False)}
            for m in STATE["mensajes"] if m["usuario"] == users[0]["id"]]
    return "retorno_msm," + js({"info": info})


def actualiza_msm(f):
    mid = args(f, 1)[0]
    for m in STATE["mensajes"]:
        if m["id"] == mid:
            m["leido"] = True
            return OK
    raise Fallo()


def dame_puntos_paso(f):
    uid = user_by_id(args(f, 1)[0])["id"]
    info = [{"lat": p["lat"], "lon": p["lon"], "nombre": p["nombre"], "id": p["id"]}
            for p in STATE["puntos_paso"] if p["usuario"] == uid]
    return "retorno_puntos_paso," + js({"info": info})


def nuevo_punto_paso(f):
    parts = ",".join(f[1:]).split(";")
    if len(parts) < 6 or any(x == "" for x in parts[:6]):
        raise Fallo()
    pid, nombre, uid, lat, lon, radio = parts[:6]
    user_by_id(uid)
    punto = {"id": pid, "usuario": uid, "nombre": nombre, "lat": float(lat), "lon": float(lon),
             "radio": float(radio)}
    STATE["puntos_paso"] = [p for p in STATE["puntos_paso"] if p["id"] != pid] + [punto]
    return OK


def borrar_punto_paso(f):
    pid = args(f, 1)[0]
    antes = len(STATE["puntos_paso"])
    STATE["puntos_paso"] = [p for p in STATE["puntos_paso"] if p["id"] != pid]
    if len(STATE["puntos_paso"]) == antes:
        raise Fallo()
    return OK


def cambia_nombre(f):
    cid, nombre, uid = args(f, 3)
    if cid not in user_by_id(uid)["coches"]:
        raise Fallo()
    car(cid)["nombre"] = nombre
    return OK


def incidencias(f):
    ids = args(f, 1)[0].split(":")
    for cid in ids:
        car(cid)
    lista = [{"fecha": i["fecha"], "IMEI": i["IMEI"], "tipo": i["tipo"], "valor": str(i["valor"]),
              "lat": e7(i["lat"]), "lon": e7(i["lon"])}
             for i in STATE["incidencias"] if i["IMEI"] in ids]
    return "lista_incidencias," + js({"lista": lista})


def borrar_incidencias(f):
    coches = user_by_id(args(f, 1)[0])["coches"]
    STATE["incidencias"] = [i for i in STATE["incidencias"] if i["IMEI"] not in coches]
    return OK


def ruta(f):
    cid, year, month, day, desde, hasta = args(f, 6)
    c = car(cid)
    fecha = "%04d-%02d-%02d" % (int(year), int(month), int(day))
    desde, hasta = int(desde), int(hasta)
    puntos = sorted(c.get("ruta", {}).get(fecha, []), key=lambda p: hms(p["hora"]))
    datos = [{"lat": e7(p["lat"]), "lon": e7(p["lon"]), "velocidad_GPS": p["velocidad_GPS"],
              "hora": unpadded(p["hora"])}
             for p in puntos if desde <= hms(p["hora"])[0] <= hasta]
    return "ruta," + js({"datos": datos})


def setter(campo, valido=lambda v: True):
    def cambia(f):
        uid, valor = args(f, 2)
        if not valido(valor):
            raise Fallo()
        user_by_id(uid)[campo] = valor
        return OK
    return cambia


def update_usuarios(f):
    uid, pw, nombre = args(f, 3)
    u = user_by_id(uid)
    if any(o["nombre"] == nombre and o is not u for o in STATE["usuarios"]):
        raise Fallo()
    u["pass"], u["nombre"] = pw, nombre
    return OK


COMMANDS = {
    "identificate": identificate, "paramcoche": paramcoche, "dame_msm": dame_msm,
    "actualiza_msm": actualiza_msm, "dame_puntos_paso": dame_puntos_paso,
    "nuevo_punto_paso": nuevo_punto_paso, "borrar_punto_paso": borrar_punto_paso,
    "cambia_nombre": cambia_nombre, "incidencias": incidencias,
    "borrar_incidencias": borrar_incidencias, "ruta": ruta, "update_usuarios": update_usuarios,
    "set_vel": setter("limite", lambda v: v.isdigit()), "set_mail": setter("email"),
    "set_noti": setter("noti", lambda v: v in ("0", "1")),
}


def answer(command):
    f = [unquote_plus(x) for x in command.split(",")]
    handler = COMMANDS.get(f[0].strip())
    if handler is None:
        return ERROR
    with LOCK:
        try:
            return handler(f)
        except (Fallo, KeyError, ValueError, TypeError):
            return ERROR


def command_of(request_line):
    i = request_line.find("data=")
    if i < 0:
        return None
    end = request_line.rfind(" HTTP/")
    rest = request_line[i + 5:end] if end > i else request_line[i + 5:]
    return rest.split("&")[0]


class Handler(socketserver.StreamRequestHandler):
    timeout = 60

    def handle(self):
        try:
            while self.one_request():
                pass
        except OSError:  # idle timeout or client gone
            pass

    def one_request(self):
        """Answers one request; returns False when the connection should close."""
        line = self.rfile.readline(65537)
        if not line:
            return False
        request_line = line.decode("utf-8", errors="replace").rstrip("\r\n")
        if not request_line.strip():  # stray CRLF between requests
            return True
        close = not request_line.endswith("HTTP/1.1")
        length = 0
        for h in iter(lambda: self.rfile.readline(65537), b""):  # headers, up to the blank line
            name, _, value = h.decode("latin-1").strip().lower().partition(":")
            if not name:
                break
            if name == "connection":
                close = value.strip() == "close"
            elif name == "content-length" and value.strip().isdigit():
                length = int(value)
        self.rfile.read(length)
        command = command_of(request_line)
        body = (answer(command) if command is not None else ERROR).encode("utf-8")
        self.wfile.write(("HTTP/1.1 200 OK\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: %d\r\n"
                          "Connection: %s\r\n\r\n" % (len(body), "close" if close else "keep-alive")).encode("ascii") + body)
        return not close


class Server(socketserver.ThreadingTCPServer):
    allow_reuse_address = True
    request_queue_size = 128
    daemon_threads = True


def main():
    for sig in (signal.SIGTERM, signal.SIGINT):  # SIGINT too: background jobs may start with it ignored
        signal.signal(sig, lambda *_: sys.exit(0))
    with Server((HOST, PORT), Handler) as server:
        print("servidor_flota (stand-in, not the real server) listening on http://%s:%d" % (HOST, PORT), flush=True)
        server.serve_forever()


if __name__ == "__main__":
    main()

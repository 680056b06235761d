#!/usr/bin/env python3
"""Writes a plain placeholder for each drawable that the code or the res files use and res/ lacks.

Each placeholder is one solid shape: a small PNG in a colour taken from the name (light,
so dark text stays readable), or, for a name with "selector" in it, a state list whose
pressed/checked/selected state is a darker shade than its normal state.
"""
import hashlib
import os
import re
import struct
import zlib

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCES = [os.path.join(ROOT, "src/main/java"), os.path.join(ROOT, "stubs")]
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/galdarix/internet/conditioner/v2/R.java")


def colour(name, dark=False):
    digest = hashlib.md5(name.encode()).digest()
    base = 90 if dark else 170
    return tuple(base + digest[i] % 70 for i in range(3))


def png(path, rgb, size=32):
    row = b"\x00" + bytes(rgb) * size
    raw = zlib.compress(row * size)

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xffffffff)

    with open(path, "wb") as out:
        out.write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 2, 0, 0, 0))
                  + chunk(b"IDAT", raw) + chunk(b"IEND", b""))


def selector(path, name):
    normal = "#%02x%02x%02x" % colour(name)
    active = "#%02x%02x%02x" % colour(name, dark=True)
    items = "".join('    <item android:state_%s="true"><shape><solid android:color="%s"/></shape></item>\n' % (s, active)
                    for s in ("pressed", "checked", "selected"))
    with open(path, "w", encoding="utf-8") as out:
        out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Placeholder art (tools/placeholders.py). -->\n'
                  '<selector xmlns:android="http://schemas.android.com/apk/res/android">\n' + items
                  + '    <item><shape><solid android:color="%s"/></shape></item>\n</selector>\n' % normal)


def main():
    known = set(re.findall(r"public static final int (\w+) =", open(R_JAVA).read().split("class drawable")[1].split("}")[0]))
    used = set()
    for base in SOURCES + [RES]:
        for folder, _, files in os.walk(base):
            for f in files:
                text = open(os.path.join(folder, f), encoding="utf-8", errors="ignore").read()
                used.update(re.findall(r"R\.drawable\.(\w+)", text) + re.findall(r"@drawable/(\w+)", text))
    have = set()
    for folder in os.listdir(RES) if os.path.isdir(RES) else []:
        if folder.startswith("drawable"):
            have.update(f.split(".")[0] for f in os.listdir(os.path.join(RES, folder)))
    target = os.path.join(RES, "drawable")
    os.makedirs(target, exist_ok=True)
    for name in sorted((used & known) - have):
        if "selector" in name:
            selector(os.path.join(target, name + ".xml"), name)
        else:
            png(os.path.join(target, name + ".png"), colour(name))
        print("placeholder: " + name)


if __name__ == "__main__":
    main()

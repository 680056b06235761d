#!/usr/bin/env python3
"""Keeps every resource under src/main/res at the id the committed R.java gives it.

Writes src/main/res/values/public.xml (one <public> per resource that res/ defines
and R.java names) and src/main/res/values/ids.xml (each R.id that the Java sources
or the res files use).  The build runs it before aapt; run it by hand after adding
resources to see what is left unpinned.
"""
import os
import re
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
JAVA = os.path.join(ROOT, "src/main/java")
R_JAVA = os.path.join(JAVA, "com/galdarix/internet/conditioner/v2/R.java")
RES = os.path.join(ROOT, "src/main/res")
GENERATED = ("public.xml", "ids.xml")


def read_r():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+) = (-?\d+);", line)
        if m and kind != "styleable":
            ids.setdefault(kind, {})[m.group(1)] = int(m.group(2))
    return ids


def defined():
    found = {}
    value_tags = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
                  "string-array": "array", "integer-array": "array", "array": "array",
                  "drawable": "drawable", "attr": "attr"}
    for folder in sorted(os.listdir(RES)):
        kind = folder.split("-")[0]
        path = os.path.join(RES, folder)
        for name in sorted(os.listdir(path)):
            if kind != "values":
                found.setdefault(kind, {})[name.split(".")[0]] = name.split(".")[0]
                continue
            if name in GENERATED:
                continue
            text = open(os.path.join(path, name), encoding="utf-8").read()
            for tag, attrs in re.findall(r"<([\w-]+)\s([^>]*?)/?>", text):
                m = re.search(r'\bname="([^"]+)"', attrs)
                if not m:
                    continue
                if tag == "item":
                    t = re.search(r'\btype="(\w+)"', attrs)
                    if t:
                        found.setdefault(t.group(1), {})[m.group(1)] = m.group(1)
                elif tag in value_tags:
                    found.setdefault(value_tags[tag], {})[m.group(1).replace(".", "_")] = m.group(1)
    return found


def used_ids():
    names = set()
    for base, pattern in ((JAVA, r"R\.id\.(\w+)"), (RES, r"@\+?id/(\w+)")):
        for folder, _, files in os.walk(base):
            for f in files:
                if f in GENERATED:
                    continue
                names.update(re.findall(pattern, open(os.path.join(folder, f), encoding="utf-8", errors="ignore").read()))
    return names


def main():
    r = read_r()
    found = defined()
    ids = sorted(n for n in used_ids() if n in r.get("id", {}))
    found.setdefault("id", {}).update((n, n) for n in ids)
    lines, unpinned = [], []
    for kind in sorted(found):
        for name in sorted(found[kind]):
            value = r.get(kind, {}).get(name)
            if value is None:
                unpinned.append("%s/%s" % (kind, name))
                continue
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, found[kind][name], value))
    values = os.path.join(RES, "values")
    os.makedirs(values, exist_ok=True)
    with open(os.path.join(values, "public.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/pin_resources.py: the ids of R.java. -->\n<resources>\n")
        out.write("\n".join(lines) + "\n</resources>\n")
    with open(os.path.join(values, "ids.xml"), "w", encoding="utf-8") as out:
        out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<!-- Written by tools/pin_resources.py: each R.id in use. -->\n<resources>\n")
        out.write("".join('    <item type="id" name="%s"/>\n' % n for n in ids) + "</resources>\n")
    for name in unpinned:
        print("not in R.java, left unpinned: " + name, file=sys.stderr)


if __name__ == "__main__":
    main()

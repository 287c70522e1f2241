#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml: pins every resource that res/ defines to the id
that the hand-kept R.java gives it (aapt would otherwise number them anew). Run after adding resources."""
import os, re, glob
base = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
res = os.path.join(base, "src/main/res")
r = open(os.path.join(base, "src/main/java/com/cyrevex/pro/R.java")).read()
ids = {}
for block in re.finditer(r"static final class (\w+) \{(.*?)\n    \}", r, re.S):
    for name, val in re.findall(r"int (\w+) = (\d+);", block.group(2)):
        ids[(block.group(1), name)] = int(val)
defined, used_ids = set(), set()
for path in glob.glob(res + "/*/*.xml") + glob.glob(res + "/*/*.png"):
    folder, name = path.split("/")[-2:]
    kind = folder.split("-")[0]
    if kind == "values":
        if name in ("public.xml", "ids.xml"):
            continue
        text = open(path).read()
        for tag, n in re.findall(r'<(string|color|dimen|style|attr|string-array|integer-array|array)\s+name="([^"]+)"', text):
            defined.add(({"string-array": "array", "integer-array": "array"}.get(tag, tag), n.replace(".", "_")))
        for t, n in re.findall(r'<item\s+type="(\w+)"\s+name="([^"]+)"', text):
            defined.add((t, n))
    else:
        defined.add((kind, name.split(".")[0]))
    if path.endswith(".xml"):
        used_ids.update(re.findall(r'@\+?id/(\w+)', open(path).read()))
code = "".join(open(f).read() for f in glob.glob(base + "/src/main/java/**/*.java", recursive=True) if not f.endswith("/R.java"))
used_ids.update(re.findall(r"R\.id\.(\w+)", code))
id_names = sorted(n for n in used_ids if ("id", n) in ids)
with open(os.path.join(res, "values/ids.xml"), "w") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    f.writelines(f'    <item type="id" name="{n}"/>\n' for n in id_names)
    f.write("</resources>\n")
pins = sorted((ids[k], k) for k in defined | {("id", n) for n in id_names} if k in ids)
with open(os.path.join(res, "values/public.xml"), "w") as f:
    f.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n")
    f.writelines(f'    <public type="{t}" name="{n}" id="0x{v:08x}"/>\n' for v, (t, n) in pins)
    f.write("</resources>\n")
missing = sorted(k for k in defined if k not in ids and k[0] != "id")
if missing:
    print("defined but not in R.java (unpinned):", missing)

#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml so that aapt gives every resource under
# src/main/res the id that the committed R.java names. Run it after adding or removing a resource.
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/example/ejiefangandroid/R.java'), encoding='utf-8').read()
ids, kind = {}, None
for line in rjava.splitlines():
    m = re.search(r'class (\w+) \{', line)
    if m: kind = m.group(1)
    m = re.search(r'int (\w+)=(0x[0-9a-f]+);', line)
    if m: ids[(kind, m.group(1))] = m.group(2)
found, layout_ids = set(), set()
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        text = open(os.path.join(res, d, f), encoding='utf-8', errors='ignore').read()
        layout_ids |= set(re.findall(r'@\+id/(\w+)', text))
        if kind != 'values':
            found.add((kind, f.split('.')[0]))
        elif f not in ('public.xml', 'ids.xml'):
            for tag, typ, name in re.findall(r'<(string-array|integer-array|array|item|\w+)\s+(?:type="(\w+)"\s+)?name="(\w+)"', text):
                if tag in ('item',) and not typ: continue
                t = typ or {'string-array': 'array', 'integer-array': 'array'}.get(tag, tag)
                found.add((t, name))
found |= {('id', i) for i in layout_ids}
missing = sorted(r for r in found if r not in ids)
if missing:
    sys.exit('not in R.java: %s' % missing)
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % i for i in sorted(layout_ids))
    out.write('</resources>\n')
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <public type="%s" name="%s" id="%s"/>\n' % (t, n, ids[(t, n)]) for t, n in sorted(found))
    out.write('</resources>\n')

#!/usr/bin/env python3
"""Build step: links the app's and the libraries' resources with Debian's aapt (v1) and writes R.

Usage: link_resources.py <aar dir> <android-all jar> <target dir>
- unpacks each AAR: its classes.jar and libs/*.jar into <target>/classes (so they are on the
  compile and test class paths), its res/ into <target>/aar-res/<name>, rewritten so that aapt v1
  with API 29's framework-res.apk accepts it (shared/BUILD.md lists the rewrites);
- runs aapt package over src/main/res and every library res/ into <target>/resources.ap_,
  the app's R into <target>/generated-sources/r and the linked symbols into <target>/R.txt;
- gives the app's own view attributes, in the compiled layouts, the ids the code reads them under;
- writes each library's R (package from its manifest, fields from its R.txt, ids of the linked table).
"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

aar_dir, android_all, target = sys.argv[1:4]
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
for d in (classes, gen):
    os.makedirs(d, exist_ok=True)
shutil.rmtree(res_root, ignore_errors=True)

# Public attribute names of the API 29 framework that aapt links against.
dump = subprocess.run(["aapt", "dump", "resources", FRAMEWORK], capture_output=True, text=True).stdout
framework = {}
for kind, name in re.findall(r"spec resource 0x[0-9a-f]+ android:(\w+)/(\w+):", dump):
    framework.setdefault(kind, set()).add(name)


def known(ref):
    """False for an android: reference (attr or resource) that API 29's framework lacks."""
    m = re.match(r"[@?](?:\+)?android:(?:(\w+)/)?(\w+)", ref)
    if not m:
        return True
    return m.group(2) in framework.get(m.group(1) or "attr", ())


def rewrite(text, macros):
    for name, value in macros.items():
        text = text.replace("@macro/" + name, value)
    text = re.sub(r"<macro [^>]*>.*?</macro>\s*", "", text, flags=re.S)
    text = re.sub(r"<id name=\"(\w+)\"\s*/>", r'<item type="id" name="\1"/>', text)
    text = re.sub(r"<dimen name=\"(\w+)\">(-?[\d.]+%)</dimen>",
                  r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = re.sub(r"<attr (format=\"[\w|]+\") (name=\"[\w:]+\")", r"<attr \2 \1", text)
    text = re.sub(r"(<attr name=\"android:\w+\")\s+format=\"[\w|]+\"", r"\1", text)
    text = text.replace('"@id/', '"@+id/')
    # android: attributes, items and references the API 29 framework lacks
    text = re.sub(r"\s+android:(\w+)=\"[^\"]*\"",
                  lambda m: m.group(0) if m.group(1) in framework["attr"] or m.group(1) == "name" else "", text)
    text = re.sub(r"\s+\w+:\w+=\"([@?]android:[^\"]*)\"", lambda m: m.group(0) if known(m.group(1)) else "", text)
    text = re.sub(r"\s*<item name=\"android:(\w+)\"[^>]*>.*?</item>",
                  lambda m: m.group(0) if m.group(1) in framework["attr"] else "", text, flags=re.S)
    text = re.sub(r"\s*<item [^>]*>\s*([@?]android:[\w/]+)\s*</item>",
                  lambda m: m.group(0) if known(m.group(1)) else "", text)
    text = re.sub(r"\s*<attr name=\"android:(\w+)\"\s*/>",
                  lambda m: m.group(0) if m.group(1) in framework["attr"] else "", text)

    def one_attr_each(m):
        seen = set()

        def keep(a):
            if a.group(1) in seen:
                return ""
            seen.add(a.group(1))
            return a.group(0)
        return re.sub(r"\s*<attr name=\"([\w:]+)\"(?:[^>]*?/>|[^>]*?>.*?</attr>)", keep, m.group(0), flags=re.S)
    return re.sub(r"<declare-styleable.*?</declare-styleable>", one_attr_each, text, flags=re.S)


libraries = []  # (package, R.txt lines)
for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
    name = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry == "classes.jar" or re.match(r"libs/[^/]+\.jar$", entry):
                with zipfile.ZipFile(z.open(entry)) as jar:
                    for member in jar.namelist():
                        if member.endswith(".class") and not member.startswith("META-INF"):
                            jar.extract(member, classes)
        res = [e for e in z.namelist() if e.startswith("res/") and not e.endswith("/")]
        res = [e for e in res if not re.search(r"-v(3\d|[4-9]\d)(/|-)", e)]
        if not res:
            continue
        manifest = z.read("AndroidManifest.xml").decode()
        package = re.search(r"package=\"([\w.]+)\"", manifest).group(1)
        rtxt = z.read("R.txt").decode().splitlines() if "R.txt" in z.namelist() else []
        libraries.append((package, rtxt))
        macros = {}
        for e in res:
            if e.endswith(".xml") and "/values" in e:
                for m in re.finditer(r"<macro name=\"(\w+)\">(.*?)</macro>", z.read(e).decode(), re.S):
                    macros[m.group(1)] = m.group(2).strip()
        out = os.path.join(res_root, name)
        for e in res:
            path = os.path.join(out, e)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            data = z.read(e)
            if e.endswith(".xml"):
                data = rewrite(data.decode(), macros).encode()
            with open(path, "wb") as f:
                f.write(data)

cmd = ["aapt", "package", "-f", "--auto-add-overlay", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"]
for d in sorted(os.listdir(res_root)):
    cmd += ["-S", os.path.join(res_root, d, "res")]
cmd += ["-I", FRAMEWORK, "-F", os.path.join(target, "resources.ap_"), "-m", "-J", gen,
        "--output-text-symbols", target]
subprocess.run(cmd, check=True)
os.makedirs(os.path.join(target, "assets"), exist_ok=True)

# The linked table, as aapt's R.txt: "int attr name 0x7f..." / "int[] styleable Name { ... }"
linked = {}
for line in open(os.path.join(target, "R.txt")):
    kind, rtype, name, value = line.split(" ", 3)
    linked[(rtype, name)] = value.strip()

# The custom views read their layout attributes (res/values/attrs.xml) under the ids of
# app.driver.ui.AttrIds, of type 0x03, which aapt v1 cannot give an attr (attr is always 0x01).
VIEW_ATTRS = {
    "dashboardEarnings": 0x7f0301d3, "dashboardEarningsColor": 0x7f0301d4, "dashboardEarningsVisibility": 0x7f0301d5,
    "dashboardTitle": 0x7f0302e2, "dashboardTitleColor": 0x7f0302e4,
    "dashboardDescription": 0x7f0305bc, "dashboardDescriptionColor": 0x7f0305bd,
    "compoundDescription": 0x7f0301ad, "compoundDescriptionColor": 0x7f0301ae, "compoundIcon": 0x7f03028f,
    "compoundIconVisibility": 0x7f030290, "compoundTitle": 0x7f030574, "compoundTitleColor": 0x7f030579,
    "starCount": 0x7f0304a5, "emptyStar": 0x7f0304a6, "filledStar": 0x7f0304a7, "starSize": 0x7f0304a8,
    "starPadding": 0x7f0304a9,
}
code_ids = {int(linked[("attr", name)], 16): code for name, code in VIEW_ATTRS.items()}


def retarget(xml):
    """A compiled XML with those attributes' ids rewritten in its resource map (chunk 0x0180). An
    element's attributes stay in ascending id order, as attribute lookups expect: attrs.xml
    declares them in the order of their code ids."""
    xml = bytearray(xml)
    ids = []
    pos = struct.unpack_from("<H", xml, 2)[0]
    while pos < len(xml):
        kind, header, size = struct.unpack_from("<HHI", xml, pos)
        if kind == 0x0180:
            ids = [code_ids.get(i, i) for i in struct.unpack_from("<%dI" % ((size - header) // 4), xml, pos + header)]
            struct.pack_into("<%dI" % len(ids), xml, pos + header, *ids)
        elif kind == 0x0102:  # start element: ns, name, attributeStart, attributeSize, attributeCount
            start, width, count = struct.unpack_from("<3H", xml, pos + header + 8)
            names = [struct.unpack_from("<I", xml, pos + header + start + width * i + 4)[0] for i in range(count)]
            order = [ids[n] for n in names if n < len(ids)]
            assert order == sorted(order), "attributes out of id order"
        pos += size
    return bytes(xml)


apk = os.path.join(target, "resources.ap_")
with zipfile.ZipFile(apk) as z:
    entries = [(info, z.read(info)) for info in z.infolist()]
with zipfile.ZipFile(apk, "w") as z:
    for info, data in entries:
        z.writestr(info, retarget(data) if info.filename.startswith("res/layout") else data)

api35 = dict(re.findall(r"int (\w+) = (\d+);", subprocess.run(
    ["javap", "-constants", "-cp", android_all, "android.R$attr"], capture_output=True, text=True).stdout))


def attr_id(attr):
    if attr.startswith("android_"):
        return int(api35[attr[8:]])
    return int(linked[("attr", attr)], 16)


for package, rtxt in libraries:
    types = {}
    styleables = {}
    for line in rtxt:
        parts = line.split(" ", 3)
        if len(parts) < 4:
            continue
        kind, rtype, name = parts[:3]
        if rtype != "styleable":
            if (rtype, name) in linked:
                types.setdefault(rtype, []).append("public static final int %s = %s;" % (name, linked[(rtype, name)]))
        elif kind == "int[]":
            styleables.setdefault(name, [])
        else:
            owner = max((s for s in styleables if name.startswith(s + "_")), key=len)
            styleables[owner].append(name[len(owner) + 1:])
    for styleable, attrs in styleables.items():
        attrs = [a for a in attrs if a.startswith("android_") and a[8:] in api35 or ("attr", a) in linked]
        attrs.sort(key=attr_id)
        lines = types.setdefault("styleable", [])
        lines.append("public static final int[] %s = { %s };" % (styleable, ", ".join(hex(attr_id(a)) for a in attrs)))
        lines += ["public static final int %s_%s = %d;" % (styleable, a, i) for i, a in enumerate(attrs)]
    body = "".join("    public static final class %s {\n%s    }\n" % (t, "".join("        %s\n" % l for l in ls))
                   for t, ls in types.items())
    path = os.path.join(gen, package.replace(".", "/"), "R.java")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w") as f:
        f.write("package %s;\n\npublic final class R {\n%s}\n" % (package, body))

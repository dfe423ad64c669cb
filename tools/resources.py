#!/usr/bin/env python3
"""Build step run by Maven in generate-sources, from the project root.

1. Unpacks the classes of every AAR that maven-dependency-plugin copied to target/aar into
   target/classes (Maven puts no AAR on a class path) and their res/ into target/aar-res.
2. Links src/main/res and the AARs' resources with Debian's aapt 1 into target/resources.ap_,
   each resource that res/ defines at the id that src/main/java/cn/peltevex/efish/R.java gives it.
   aapt 1 insists on attr as type 0x01, while R.java has anim 0x01 and attr 0x03: the fixed ids
   are written with the two types exchanged and the linked output is exchanged back.
3. Compiles the libraries' generated R classes into target/classes; the app's R.java stays.
"""
import glob, io, os, re, shutil, struct, subprocess, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
RES = os.path.join(ROOT, 'src', 'main', 'res')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PLUS_ID = re.compile(r'@\+id/(\w+)')


def swap_type(t):
    return {1: 3, 3: 1}.get(t, t)


def swap_id(v):
    return v ^ 0x00020000 if v >> 16 in (0x7f01, 0x7f03) else v


def fresh(path):
    shutil.rmtree(path, ignore_errors=True)
    os.makedirs(path)
    return path


def unpack_aars():
    """Returns the AARs' res dirs and their packages."""
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(T, 'aar', '*.aar'))):
        with zipfile.ZipFile(aar) as z:
            for n in z.namelist():
                if n == 'classes.jar' or (n.startswith('libs/') and n.endswith('.jar')):
                    zipfile.ZipFile(io.BytesIO(z.read(n))).extractall(os.path.join(T, 'classes'))
            res = [n for n in z.namelist() if n.startswith('res/') and not n.endswith('/')]
            if not res:
                continue
            out = fresh(os.path.join(T, 'aar-res', os.path.basename(aar)[:-4]))
            for n in res:
                data = z.read(n)
                if n.endswith('.xml'):
                    text = data.decode('utf-8')
                    text = re.sub(r'<id\s+name="([^"]+)"\s*(/>|>\s*</id>)', r'<item type="id" name="\1"/>', text)
                    text = re.sub(r'<attr\b[^>]*name="android:[^>]*>', lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
                    data = text.encode('utf-8')
                os.makedirs(os.path.dirname(os.path.join(out, n)), exist_ok=True)
                with open(os.path.join(out, n), 'wb') as f:
                    f.write(data)
            res_dirs.append(os.path.join(out, 'res'))
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return res_dirs, packages


def defined_names():
    """{type: {resource name}} of what src/main/res defines, but for @+id/."""
    names = {}
    for d in os.listdir(RES):
        kind = d.split('-')[0]
        for f in os.listdir(os.path.join(RES, d)):
            path = os.path.join(RES, d, f)
            if kind != 'values':
                names.setdefault(kind, set()).add(f.split('.')[0])
            else:
                for e in ET.parse(path).getroot():
                    kind2 = e.get('type', e.tag) if e.tag == 'item' else e.tag
                    if e.tag == 'declare-styleable':
                        for a in e:
                            names.setdefault('attr', set()).add(a.get('name'))
                    else:
                        names.setdefault(kind2, set()).add(e.get('name'))
    return names


def fixed_ids(res_dirs):
    """The values dir of public ids from R.java, attr and anim exchanged, and every @+id/."""
    out = fresh(os.path.join(T, 'fixed-res', 'values'))
    ids = set()
    for d in [RES] + res_dirs:
        for path in glob.glob(os.path.join(d, '*', '*.xml')):
            with open(path, encoding='utf-8') as x:
                ids.update(PLUS_ID.findall(x.read()))
    names = defined_names()
    names.setdefault('id', set()).update(ids)
    with open(os.path.join(ROOT, 'src/main/java/cn/peltevex/efish/R.java'), encoding='utf-8') as f:
        r = f.read()
    lines = []
    for kind, body in re.findall(r'public static final class (\w+) \{(.*?)\n  \}', r, re.S):
        by_field = {n.replace('.', '_'): n for n in names.get(kind, ())}
        for field, value in re.findall(r'(\w+) = (0x[0-9a-f]{8});', body):
            if field in by_field:
                v = int(value, 16)
                v = (v & 0xff00ffff) | swap_type(v >> 16 & 0xff) << 16
                lines.append('<public type="%s" name="%s" id="0x%08x"/>' % (kind, by_field[field], v))
    lines += ['<item type="id" name="%s"/>' % i for i in sorted(ids)]
    with open(os.path.join(out, 'public.xml'), 'w', encoding='utf-8') as f:
        f.write('<resources>\n%s\n</resources>\n' % '\n'.join(lines))
    return os.path.dirname(out)


def swap_value(b, p):
    """Res_value at p: references and attribute references."""
    if b[p + 3] in (1, 2, 7, 8):
        struct.pack_into('<I', b, p + 4, swap_id(struct.unpack_from('<I', b, p + 4)[0]))


def swap_u32(b, p):
    struct.pack_into('<I', b, p, swap_id(struct.unpack_from('<I', b, p)[0]))


def chunks(b, start, end):
    while start < end:
        kind, header, size = struct.unpack_from('<HHI', b, start)
        yield start, kind, header
        start += size


def swap_arsc(b):
    for pkg, kind, header in chunks(b, 12, len(b)):
        if kind != 0x0200:
            continue
        # the type names: exchange the string offsets of entries 0 and 2
        pool = pkg + struct.unpack_from('<I', b, pkg + 268)[0]
        offsets = pool + struct.unpack_from('<H', b, pool + 2)[0]
        first, third = struct.unpack_from('<I', b, offsets)[0], struct.unpack_from('<I', b, offsets + 8)[0]
        struct.pack_into('<I', b, offsets, third)
        struct.pack_into('<I', b, offsets + 8, first)
        for c, kind2, header2 in chunks(b, pkg + header, pkg + struct.unpack_from('<I', b, pkg + 4)[0]):
            if kind2 in (0x0201, 0x0202):
                b[c + 8] = swap_type(b[c + 8])
            if kind2 != 0x0201:
                continue
            count, entries = struct.unpack_from('<II', b, c + 12)
            for i in range(count):
                off = struct.unpack_from('<I', b, c + header2 + 4 * i)[0]
                if off == 0xffffffff:
                    continue
                e = c + entries + off
                size, flags = struct.unpack_from('<HH', b, e)
                if not flags & 1:
                    swap_value(b, e + size)
                    continue
                swap_u32(b, e + 8)
                for k in range(struct.unpack_from('<I', b, e + 12)[0]):
                    swap_u32(b, e + size + 12 * k)
                    swap_value(b, e + size + 12 * k + 4)


def swap_xml(b):
    if struct.unpack_from('<H', b, 0)[0] != 0x0003:
        return
    for c, kind, header in chunks(b, 8, len(b)):
        if kind == 0x0180:
            size = struct.unpack_from('<I', b, c + 4)[0]
            for p in range(c + header, c + size, 4):
                swap_u32(b, p)
        elif kind == 0x0102:
            ext = c + header
            start, size, count = struct.unpack_from('<HHH', b, ext + 8)
            for i in range(count):
                swap_value(b, ext + start + i * size + 12)


def link(res_dirs, packages, fixed):
    gen = fresh(os.path.join(T, 'gen-r'))
    apk = os.path.join(T, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'), '-I', FRAMEWORK,
           '-A', os.path.join(ROOT, 'src/main/assets'), '-S', fixed, '-S', RES]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--extra-packages', ':'.join(packages), '-J', gen, '-F', apk + '.tmp']
    subprocess.run(cmd, check=True)
    with zipfile.ZipFile(apk + '.tmp') as src, zipfile.ZipFile(apk, 'w') as dst:
        for info in src.infolist():
            b = bytearray(src.read(info))
            if info.filename == 'resources.arsc':
                swap_arsc(b)
            elif info.filename.endswith('.xml'):
                swap_xml(b)
            dst.writestr(info, bytes(b))
    os.remove(apk + '.tmp')
    os.remove(os.path.join(gen, 'cn/peltevex/efish/R.java'))
    sources = glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True)
    for path in sources:
        with open(path, encoding='utf-8') as f:
            text = f.read()
        text = re.sub(r'0x7f0([13])([0-9a-f]{4})', lambda m: '0x7f0%d%s' % (swap_type(int(m.group(1))), m.group(2)), text)
        with open(path, 'w', encoding='utf-8') as f:
            f.write(text)
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '-d', os.path.join(T, 'classes')] + sources, check=True)


if __name__ == '__main__':
    os.makedirs(os.path.join(T, 'classes'), exist_ok=True)
    dirs, pkgs = unpack_aars()
    link(dirs, pkgs, fixed_ids(dirs))

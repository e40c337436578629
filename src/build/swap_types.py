#!/usr/bin/env python3
"""Swaps two type ids of the app package (0x7f) in a resource APK built by aapt 1 and in the R
sources it wrote.

aapt 1 aborts unless attr is the package's first type (id 0x01), while the given R classes hold
anim at 0x7f01 and attr at 0x7f03. resources.sh therefore has aapt build with the two ids traded
(its public.xml copy pins attr at 0x7f01 and anim at 0x7f03) and this script trades them back:
the type names and chunk ids in resources.arsc, every resource id in its entries and bags, the
resource maps and typed values of each compiled XML file, and the constants in the R sources.
Both types keep their entry indexes, so sorted styleable arrays stay sorted.

usage: swap_types.py RESOURCE_APK R_SOURCE_DIR A B   (type ids, e.g. 1 3)
"""
import os
import re
import struct
import sys
import zipfile

PKG = 0x7f


def swap_id(ident, a, b):
    if ident >> 24 != PKG:
        return ident
    t = (ident >> 16) & 0xff
    if t == a:
        return (ident & 0xff00ffff) | (b << 16)
    if t == b:
        return (ident & 0xff00ffff) | (a << 16)
    return ident


REF_TYPES = (0x01, 0x02, 0x07, 0x08)  # reference, attribute, dynamic reference, dynamic attribute


def fix_value(buf, off, a, b):
    """Res_value at off: size(2) res0(1) dataType(1) data(4)."""
    if buf[off + 3] in REF_TYPES:
        data = struct.unpack_from('<I', buf, off + 4)[0]
        struct.pack_into('<I', buf, off + 4, swap_id(data, a, b))


def fix_u32(buf, off, a, b):
    struct.pack_into('<I', buf, off, swap_id(struct.unpack_from('<I', buf, off)[0], a, b))


def fix_arsc(buf, a, b):
    _, header_size, _, package_count = struct.unpack_from('<HHII', buf, 0)
    pos = header_size
    while pos < len(buf):
        ctype, chdr, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0200:
            fix_package(buf, pos, chdr, csize, a, b)
        pos += csize


def fix_package(buf, start, header_size, size, a, b):
    pkg_id, = struct.unpack_from('<I', buf, start + 8)
    if pkg_id != PKG:
        return
    type_strings, = struct.unpack_from('<I', buf, start + 8 + 4 + 256)
    # type names: string i is the name of type id i + 1; swap the two offsets
    pool = start + type_strings
    offsets = pool + struct.unpack_from('<H', buf, pool + 2)[0]
    oa, ob = offsets + 4 * (a - 1), offsets + 4 * (b - 1)
    va, vb = struct.unpack_from('<I', buf, oa)[0], struct.unpack_from('<I', buf, ob)[0]
    struct.pack_into('<I', buf, oa, vb)
    struct.pack_into('<I', buf, ob, va)
    pos = start + header_size
    end = start + size
    while pos < end:
        ctype, chdr, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype in (0x0201, 0x0202):  # type, type spec: id is the byte after the chunk header
            t = buf[pos + 8]
            buf[pos + 8] = b if t == a else a if t == b else t
        if ctype == 0x0201:
            fix_type(buf, pos, chdr, a, b)
        pos += csize


def fix_type(buf, start, header_size, a, b):
    flags = buf[start + 9]
    entry_count, entries_start = struct.unpack_from('<II', buf, start + 12)
    for i in range(entry_count):
        if flags & 0x01:  # sparse: (index u16, offset/4 u16)
            off = struct.unpack_from('<H', buf, start + header_size + 4 * i + 2)[0] * 4
        else:
            off = struct.unpack_from('<I', buf, start + header_size + 4 * i)[0]
            if off == 0xffffffff:
                continue
        e = start + entries_start + off
        esize, eflags = struct.unpack_from('<HH', buf, e)
        if eflags & 0x0001:  # complex (bag): parent, count, then (name, Res_value) pairs
            fix_u32(buf, e + 8, a, b)
            count, = struct.unpack_from('<I', buf, e + 12)
            m = e + esize
            for _ in range(count):
                fix_u32(buf, m, a, b)
                fix_value(buf, m + 4, a, b)
                m += 12
        else:
            fix_value(buf, e + esize, a, b)


def fix_xml(buf, a, b):
    if len(buf) < 8 or struct.unpack_from('<HH', buf, 0) != (0x0003, 8):
        return False
    pos = 8
    while pos < len(buf):
        ctype, chdr, csize = struct.unpack_from('<HHI', buf, pos)
        if ctype == 0x0180:  # resource map
            for o in range(pos + chdr, pos + csize, 4):
                fix_u32(buf, o, a, b)
        elif ctype == 0x0102:  # start element
            ext = pos + chdr
            attr_start, attr_size, attr_count = struct.unpack_from('<HHH', buf, ext + 8)
            for i in range(attr_count):
                fix_value(buf, ext + attr_start + i * attr_size + 12, a, b)
        elif ctype == 0x0104:  # CDATA
            fix_value(buf, pos + chdr + 4, a, b)
        pos += csize
    return True


def main(apk, gen, a, b):
    tmp = apk + '.tmp'
    with zipfile.ZipFile(apk) as zin, zipfile.ZipFile(tmp, 'w') as zout:
        for info in zin.infolist():
            data = bytearray(zin.read(info))
            if info.filename == 'resources.arsc':
                fix_arsc(data, a, b)
            elif info.filename.endswith('.xml'):
                fix_xml(data, a, b)
            zout.writestr(info, bytes(data))
    os.replace(tmp, apk)
    pattern = re.compile(r'0x7f(%02x|%02x)([0-9a-fA-F]{4})\b' % (a, b))
    for root, _, files in os.walk(gen):
        for name in files:
            path = os.path.join(root, name)
            with open(path) as f:
                text = f.read()
            text = pattern.sub(lambda m: '0x7f%02x%s' % (b if int(m.group(1), 16) == a else a, m.group(2)), text)
            with open(path, 'w') as f:
                f.write(text)


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2], int(sys.argv[3], 0), int(sys.argv[4], 0))

"""Writes one R.java per AAR package, holding the symbols of the AAR's R.txt with the final values of the app's R.txt."""
import os, re, sys

final, aars, out = sys.argv[1:4]
values = {}
for line in open(final):
    kind, typ, name, value = line.rstrip("\n").split(" ", 3)
    values[(typ, name)] = (kind, value)

packages = {}
for n in sorted(os.listdir(aars)):
    rtxt, manifest = os.path.join(aars, n, "R.txt"), os.path.join(aars, n, "AndroidManifest.xml")
    if not (os.path.isfile(rtxt) and os.path.isfile(manifest)):
        continue
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    symbols = packages.setdefault(package, set())
    for line in open(rtxt):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in values:
            symbols.add((parts[1], parts[2]))

for package, symbols in packages.items():
    lines = ["package %s;" % package, "", "public final class R {"]
    for typ in sorted({t for t, _ in symbols}):
        lines.append("  public static final class %s {" % typ)
        for t, name in sorted(s for s in symbols if s[0] == typ):
            kind, value = values[(t, name)]
            lines.append("    public static %s %s = %s;" % (kind, name, value))
        lines.append("  }")
    lines.append("}")
    folder = os.path.join(out, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w") as f:
        f.write("\n".join(lines) + "\n")

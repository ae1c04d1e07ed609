#!/usr/bin/env python3
"""Flattens the dependency graph of build/deps-roots.txt into the DEPS part of pom.xml.

Maven alone can't resolve the AndroidX graph (POMs without <type>aar</type>, Kotlin-multiplatform roots that
point to their -android artifacts only through Gradle module metadata, exact-range pins). This reads each
artifact's .module (else its POM), follows the runtime variant for Android/JVM, lets the highest version win
(dependency constraints included, as Gradle does) and writes every artifact flat, each with its type and an
exclusion of *:*, so that Maven fetches exactly that set. Run it when a root changes; the output is committed.
Roots: one `group:artifact:version [test|provided]` a line; `force group:artifact:version` pins a version.
"""
import json, os, re, sys, urllib.request, xml.etree.ElementTree as ET

REPO = "https://repo.maven.apache.org/maven2"
CACHE = os.path.expanduser("~/.cache/cytefen-resolve")
HERE = os.path.dirname(os.path.abspath(__file__))


def fetch(path):
    local = os.path.join(CACHE, path)
    if os.path.exists(local):
        return open(local, "rb").read() or None
    os.makedirs(os.path.dirname(local), exist_ok=True)
    try:
        data = urllib.request.urlopen(f"{REPO}/{path}", timeout=60).read()
    except urllib.error.HTTPError as e:
        if e.code != 404:
            raise
        data = b""
    open(local, "wb").write(data)
    return data or None


def vkey(v):
    parts = re.split(r"[.\-]", v)
    out = []
    for p in parts:
        if p.isdigit():
            out.append((2, int(p), ""))
        else:
            m = re.match(r"([a-zA-Z]+)(\d*)", p)
            rank = {"alpha": -3, "beta": -2, "rc": -1}.get(m.group(1).lower() if m else "", 0)
            out.append((rank, int(m.group(2)) if m and m.group(2) else 0, p))
    return out + [(1, 0, "")]


def base(g, a, v):
    return f"{g.replace('.', '/')}/{a}/{v}/{a}-{v}"


def clean_version(v):
    v = (v or "").strip()
    m = re.match(r"^[\[(]([^,\])]*)", v)
    return m.group(1) if m else v


def from_module(g, a, v, data):
    mod = json.loads(data)
    variants = [x for x in mod.get("variants", [])
                if x.get("attributes", {}).get("org.gradle.category", "library") == "library"
                and "org.gradle.docstype" not in x.get("attributes", {})]

    def score(x):
        at = x.get("attributes", {})
        s = 0
        if at.get("org.gradle.usage") == "java-runtime":
            s += 4
        elif at.get("org.gradle.usage") == "java-api":
            s += 2
        else:
            return -1
        plat = at.get("org.jetbrains.kotlin.platform.type")
        if plat == "androidJvm":
            s += 8
        elif plat == "jvm":
            s += 6
        elif plat is not None:
            return -1
        bt = at.get("com.android.build.api.attributes.BuildTypeAttr")
        if bt == "release":
            s += 1
        elif bt is not None:
            return -1
        if at.get("org.gradle.jvm.environment") == "android":
            s += 1
        return s
    variants = [x for x in variants if score(x) >= 0]
    if not variants:
        return None
    best = max(variants, key=score)
    if "available-at" in best:
        at = best["available-at"]
        return ("redirect", at["group"], at["module"], at["version"])
    files = best.get("files", [])
    kind = "pom"
    for f in files:
        if f["name"].endswith(".aar"):
            kind = "aar"
        elif f["name"].endswith(".jar") and kind != "aar":
            kind = "jar"
    deps, managed = [], {}
    for d in best.get("dependencies", []):  # platforms (BOMs) give the versions of versionless dependencies
        if d.get("attributes", {}).get("org.gradle.category") == "platform":
            bom = pom_info(d["group"], d["module"], d["version"]["requires"])
            managed.update(bom[1] if bom else {})
    for d in best.get("dependencies", []):
        if d.get("attributes", {}).get("org.gradle.category") == "platform":
            continue
        ver = d.get("version", {})
        ver = ver.get("strictly") or ver.get("requires") or ver.get("prefer") or managed.get((d["group"], d["module"]))
        if ver:
            deps.append((d["group"], d["module"], clean_version(ver)))
    cons = []
    for d in best.get("dependencyConstraints", []):
        ver = d.get("version", {})
        ver = ver.get("strictly") or ver.get("requires") or ver.get("prefer")
        if ver:
            cons.append((d["group"], d["module"], clean_version(ver)))
    return ("ok", kind, deps, cons)


NS = "{http://maven.apache.org/POM/4.0.0}"


def pom_tree(g, a, v):
    data = fetch(base(g, a, v) + ".pom")
    if not data:
        return None
    data = re.sub(rb'xmlns="[^"]+"', b'', data, count=1)
    return ET.fromstring(data)


def pom_info(g, a, v):
    """(props, managed, root) with the parent chain merged."""
    root = pom_tree(g, a, v)
    if root is None:
        return None
    props, managed = {}, {}
    parent = root.find("parent")
    if parent is not None:
        pi = pom_info(parent.findtext("groupId"), parent.findtext("artifactId"), parent.findtext("version"))
        if pi:
            props.update(pi[0])
            managed.update(pi[1])
        props["project.parent.version"] = parent.findtext("version")
    props["project.version"] = root.findtext("version") or props.get("project.parent.version")
    props["project.groupId"] = root.findtext("groupId") or (parent.findtext("groupId") if parent is not None else g)
    for p in (root.find("properties") or []):
        props[p.tag] = (p.text or "").strip()

    def sub(s):
        for _ in range(5):
            s = re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s or "")
        return s
    for d in root.findall("dependencyManagement/dependencies/dependency"):
        dg, da, dv = sub(d.findtext("groupId")), sub(d.findtext("artifactId")), sub(d.findtext("version"))
        if d.findtext("scope") == "import":
            bi = pom_info(dg, da, dv)
            if bi:
                for k, val in bi[1].items():
                    managed.setdefault(k, val)
        else:
            managed[(dg, da)] = dv
    return props, managed, root, sub


def from_pom(g, a, v):
    info = pom_info(g, a, v)
    if info is None:
        return None
    props, managed, root, sub = info
    packaging = root.findtext("packaging") or "jar"
    kind = "aar" if packaging == "aar" else ("pom" if packaging == "pom" else "jar")
    deps = []
    for d in root.findall("dependencies/dependency"):
        if d.findtext("optional") == "true" or (d.findtext("scope") or "compile") not in ("compile", "runtime"):
            continue
        dg, da = sub(d.findtext("groupId")), sub(d.findtext("artifactId"))
        dv = sub(d.findtext("version")) or managed.get((dg, da))
        if dv:
            deps.append((dg, da, clean_version(dv)))
    return ("ok", kind, deps, [])


def describe(g, a, v):
    data = fetch(base(g, a, v) + ".module")
    r = from_module(g, a, v, data) if data else None
    if r is None:
        r = from_pom(g, a, v)
    return r

def main():
    roots, forced = [], {}
    for line in open(os.path.join(HERE, "deps-roots.txt")):
        line = line.split("#")[0].split()
        if not line:
            continue
        if line[0] == "force":
            g, a, v = line[1].split(":")
            forced[(g, a)] = v
            continue
        g, a, v = line[0].split(":")
        roots.append((g, a, v, line[1] if len(line) > 1 else "compile"))
    chosen = {}
    for g, a, v, _ in roots:
        chosen[(g, a)] = max(chosen.get((g, a), v), v, key=vkey)
    chosen.update(forced)
    rank = {"compile": 3, "provided": 2, "test": 1}
    scope_of, kind_of, done = {}, {}, {}
    constraints = {}
    stack = [(g, a, s) for g, a, v, s in roots]

    def want(key, v, s):
        if key not in forced and (key not in chosen or vkey(v) > vkey(chosen[key])):
            if key not in chosen or describe(key[0], key[1], v) is not None:
                chosen[key] = v  # an unserved higher version leaves the served one in place
        if done.get(key) != chosen[key] or rank[s] > rank.get(scope_of.get(key), 0):
            stack.append((key[0], key[1], s))

    while True:
        while stack:
            g, a, s = stack.pop()
            key = (g, a)
            if rank[s] <= rank.get(scope_of.get(key), 0) and done.get(key) == chosen[key]:
                continue
            if rank[s] > rank.get(scope_of.get(key), 0):
                scope_of[key] = s
            s = scope_of[key]
            done[key] = chosen[key]
            r = describe(g, a, chosen[key])
            if r is None:
                kind_of[key] = "missing"
                continue
            if r[0] == "redirect":
                kind_of[key] = "redirect"
                want((r[1], r[2]), r[3], s)
                continue
            _, kind, deps, cons = r
            kind_of[key] = kind
            for dg, da, dv in deps:
                want((dg, da), dv, s)
            for cg, ca, cv in cons:
                constraints.setdefault((cg, ca), set()).add(cv)
        for key, vs in constraints.items():
            if key in scope_of and key not in forced:
                best = max(vs, key=vkey)
                if vkey(best) > vkey(chosen[key]):
                    want(key, best, scope_of[key])
        if not stack:
            break
    missing = [f"{g}:{a}:{chosen[(g, a)]}" for (g, a), k in kind_of.items() if k == "missing"]
    if missing:
        sys.exit("not served: " + " ".join(missing))
    out = []
    for (g, a), s in sorted(scope_of.items()):
        kind = kind_of[(g, a)]
        if kind in ("redirect", "pom"):
            continue
        v = chosen[(g, a)]
        scope = {"test": "test", "provided": "provided"}.get(s)
        xml = f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        if kind == "aar":
            xml += "<type>aar</type>"
        if scope:
            xml += f"<scope>{scope}</scope>"
        xml += "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
        out.append(xml)
    pom_path = os.path.join(HERE, "..", "pom.xml")
    pom = open(pom_path).read()
    start = pom.index("<!-- DEPS:")
    start = pom.index("\n", start) + 1
    end = pom.index("    <!-- /DEPS -->")
    open(pom_path, "w").write(pom[:start] + "\n".join(out) + "\n" + pom[end:])
    print(f"{len(out)} artifacts", file=sys.stderr)


if __name__ == "__main__":
    main()

#!/usr/bin/env python3
"""The AAR step, run before Maven; running it again redoes only what is missing.

Maven never puts an .aar on a class path, so for every AAR in the pom's closure this script
1. fetches the .aar into the local repository,
2. repacks its classes.jar (and any libs/*.jar inside it) as <artifact>-<version>.jar beside it,
   marked as installed locally, so the pom's plain jar references resolve,
3. unpacks its res/, R.txt and AndroidManifest.xml under build/aar/ for aapt, made readable by
   Debian's aapt 1, and writes build/aar/aapt.properties (the -S folders and the packages that
   need an R class) for the pom's aapt step.
"""
import os
import re
import shutil
import subprocess
import sys
import tempfile
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
OUT = os.path.join(ROOT, "build", "aar")
DEP = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1"
HELP = "org.apache.maven.plugins:maven-help-plugin:3.5.1"


def mvn(*args, cwd=ROOT):
    return subprocess.run(["mvn", "-B", "-q", *args], cwd=cwd, check=True,
                          capture_output=True, text=True).stdout


def local_repo():
    out = mvn(f"{HELP}:evaluate", "-Dexpression=settings.localRepository", "-DforceStdout")
    # Maven 3.8 wraps the value in ANSI colour codes.
    return re.sub(r"\x1b\[[0-9;]*m", "", out).strip()


def closure():
    """(group, artifact, version) of every dependency, read from the POMs alone."""
    with tempfile.NamedTemporaryFile("r", suffix=".txt") as f:
        mvn(f"{DEP}:collect", f"-DoutputFile={f.name}")
        rows = f.read().splitlines()
    deps = []
    for row in rows:
        parts = row.strip().split(":")
        if len(parts) in (5, 6) and "." in parts[0]:
            deps.append((parts[0], parts[1], parts[-2]))
    return deps


def path(repo, g, a, v, ext):
    return os.path.join(repo, *g.split("."), a, v, f"{a}-{v}.{ext}")


def fetch(missing):
    """Fetches all missing .aar files in one Maven run through a throw-away pom."""
    entries = "".join(
        f"<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
        "<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId>"
        "</exclusion></exclusions></dependency>"
        for g, a, v in missing
    )
    pom = ("<project><modelVersion>4.0.0</modelVersion><groupId>tmp</groupId><artifactId>aars"
           f"</artifactId><version>1</version><dependencies>{entries}</dependencies></project>")
    with tempfile.TemporaryDirectory() as d:
        with open(os.path.join(d, "pom.xml"), "w") as f:
            f.write(pom)
        mvn(f"{DEP}:resolve", cwd=d)


def repack(repo, g, a, v):
    aar = path(repo, g, a, v, "aar")
    jar = path(repo, g, a, v, "jar")
    marks = os.path.join(os.path.dirname(jar), "_remote.repositories")
    mark = f"{a}-{v}.jar>="
    if os.path.exists(jar) and os.path.exists(marks) and mark in open(marks).read():
        return
    seen = set()
    with zipfile.ZipFile(aar) as z, zipfile.ZipFile(jar + ".tmp", "w", zipfile.ZIP_DEFLATED) as out:
        inner = [n for n in z.namelist() if n == "classes.jar" or re.fullmatch(r"libs/[^/]+\.jar", n)]
        for name in inner:
            with tempfile.TemporaryFile() as t:
                t.write(z.read(name))
                t.seek(0)
                with zipfile.ZipFile(t) as part:
                    for item in part.infolist():
                        if item.filename in seen or item.filename == "META-INF/MANIFEST.MF":
                            continue
                        seen.add(item.filename)
                        out.writestr(item, part.read(item))
    os.replace(jar + ".tmp", jar)
    # What install:install-file writes: the jar counts as installed locally.
    with open(marks, "a") as f:
        f.write(mark + "\n")


def unpack(repo, g, a, v):
    """Unpacks what aapt needs; returns (res folder or None, package if it has an R.txt)."""
    dest = os.path.join(OUT, f"{g}_{a}")
    with zipfile.ZipFile(path(repo, g, a, v, "aar")) as z:
        names = [n for n in z.namelist()
                 if n.startswith("res/") or n in ("R.txt", "AndroidManifest.xml")]
        z.extractall(dest, names)
    res = os.path.join(dest, "res")
    if os.path.isdir(res):
        for folder in os.listdir(res):
            # values-v30 and above use @android:color/system_*, unknown to the Android 10 framework.
            level = re.search(r"-v(\d+)$", folder)
            if level and int(level.group(1)) >= 30:
                shutil.rmtree(os.path.join(res, folder))
            elif folder.startswith("values"):
                for xml in os.listdir(os.path.join(res, folder)):
                    fix_values(os.path.join(res, folder, xml))
    manifest = os.path.join(dest, "AndroidManifest.xml")
    package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
    r_txt = os.path.join(dest, "R.txt")
    has_r = os.path.exists(r_txt) and os.path.getsize(r_txt) > 0
    has_res = os.path.isdir(res) and any(os.scandir(res))
    return (res if has_res else None), (package if has_r else None)


def fix_values(xml):
    """Rewrites what aapt 1 cannot read in a values file."""
    text = open(xml, encoding="utf-8").read()
    fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    fixed = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', fixed)
    if fixed != text:
        open(xml, "w", encoding="utf-8").write(fixed)


def main():
    repo = local_repo()
    aars = []
    for g, a, v in closure():
        pom = path(repo, g, a, v, "pom")
        if os.path.exists(pom) and "<packaging>aar</packaging>" in open(pom, encoding="utf-8").read():
            aars.append((g, a, v))
    missing = [d for d in aars if not os.path.exists(path(repo, *d, "aar"))]
    if missing:
        fetch(missing)
    shutil.rmtree(OUT, ignore_errors=True)
    os.makedirs(OUT)
    folders, packages = [], []
    for d in aars:
        repack(repo, *d)
        res, package = unpack(repo, *d)
        if res:
            folders.append(res)
        if package:
            packages.append(package)
    with open(os.path.join(OUT, "aapt.properties"), "w") as f:
        f.write("aar.res=" + " ".join(f"-S {r}" for r in folders) + "\n")
        f.write("aar.packages=" + ":".join(packages) + "\n")
    print(f"{len(aars)} AARs ready, {len(packages)} R packages")


if __name__ == "__main__":
    try:
        main()
    except subprocess.CalledProcessError as e:
        sys.stderr.write(e.stdout + e.stderr)
        sys.exit(1)

#!/usr/bin/env python3
"""Android build step run by Maven (generate-sources).

Unpacks the AAR dependencies that maven-dependency-plugin copied to target/aars, puts their classes
on the class path (target/classes), mends their AAPT2-era resources so that Debian's aapt v1 reads
them, makes R for com.raldatra.android and the resource APK with aapt, gives each library package
an R whose nested classes extend the app's, and writes Robolectric's test_config.properties.
"""
import os
import re
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.raldatra.android"
FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
aar_dir = os.path.join(target, "aars")
unpacked_dir = os.path.join(target, "aar")
classes_dir = os.path.join(target, "classes")
r_dir = os.path.join(target, "generated-sources", "r")
manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
res = os.path.join(base, "src", "main", "res")
assets = os.path.join(base, "src", "main", "assets")
apk = os.path.join(target, "resources.ap_")


def aars():
    found = []
    for root, _, files in os.walk(aar_dir):
        for name in files:
            if name.endswith(".aar"):
                found.append(os.path.join(root, name))
    return sorted(found)


def read(path):
    with open(path, encoding="utf-8") as f:
        return f.read()


def write(path, text):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write(text)


def unpack(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for entry in z.namelist():
            if entry.endswith("/"):
                continue
            if entry in ("classes.jar", "AndroidManifest.xml") or entry.startswith("res/") or \
                    (entry.startswith("libs/") and entry.endswith(".jar")):
                z.extract(entry, dest)


MACRO = re.compile(r'<macro name="([^"]+)">([^<]*)</macro>\s*')


def mend_resources(res_root):
    """Rewrites what aapt v1 cannot read (BUILD-NOTES, fixes a to g)."""
    macros = {}
    files = []
    for root, _, names in os.walk(res_root):
        for name in names:
            if name.endswith(".xml"):
                files.append(os.path.join(root, name))
    for path in files:
        for name, value in MACRO.findall(read(path)):
            macros[name] = value
    for path in files:
        text = original = read(path)
        folder = os.path.basename(os.path.dirname(path))
        text = re.sub(r'\s+android:lStar="[^"]*"', "", text)
        text = re.sub(r'<attr name="android:lStar"\s*/>', "", text)
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', text)
        text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"\s*/>', r'<attr name="\1"/>', text)
        if re.search(r"-v(3[1-9]|[4-9][0-9])$", folder):
            text = re.sub(r'@android:color/system_[A-Za-z0-9_]+', "@android:color/black", text)
        text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                      r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
        if folder.startswith("layout"):
            text = text.replace('="@id/', '="@+id/')
        if macros:
            text = MACRO.sub("", text)
            text = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), text)
        if text != original:
            write(path, text)


def library_package(aar_root):
    path = os.path.join(aar_root, "AndroidManifest.xml")
    if not os.path.exists(path):
        return None
    m = re.search(r'package="([^"]+)"', read(path))
    return m.group(1) if m else None


def unpack_classes(jars):
    stamp = os.path.join(classes_dir, ".aar-classes")
    listing = "\n".join(jars)
    if os.path.exists(stamp) and read(stamp) == listing:
        return
    for jar in jars:
        with zipfile.ZipFile(jar) as z:
            for entry in z.namelist():
                if entry.endswith("/") or entry == "META-INF/MANIFEST.MF" or entry.endswith("module-info.class") \
                        or re.match(r"META-INF/.*\.(SF|RSA|DSA)$", entry):
                    continue
                z.extract(entry, classes_dir)
    write(stamp, listing)


def main():
    roots = []
    for aar in aars():
        dest = os.path.join(unpacked_dir, os.path.relpath(aar, aar_dir)[:-4])
        done = os.path.join(dest, ".done")
        if not os.path.exists(done):
            unpack(aar, dest)
            if os.path.isdir(os.path.join(dest, "res")):
                mend_resources(os.path.join(dest, "res"))
            write(done, "")
        roots.append(dest)

    jars = []
    for root in roots:
        if os.path.exists(os.path.join(root, "classes.jar")):
            jars.append(os.path.join(root, "classes.jar"))
        libs = os.path.join(root, "libs")
        if os.path.isdir(libs):
            jars += sorted(os.path.join(libs, n) for n in os.listdir(libs) if n.endswith(".jar"))
    unpack_classes(jars)

    os.makedirs(r_dir, exist_ok=True)
    os.makedirs(res, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", FRAMEWORK_RES, "-S", res]
    for root in roots:
        if os.path.isdir(os.path.join(root, "res")):
            cmd += ["-S", os.path.join(root, "res")]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-J", r_dir, "-F", apk]
    subprocess.run(cmd, check=True)

    r_java = os.path.join(r_dir, *APP_PACKAGE.split("."), "R.java")
    text = read(r_java).replace("public static final class ", "public static class ")
    m = re.search(r"public static final int ColorStateListItem_lStar\s*=\s*(\w+);", text)
    if m and "ColorStateListItem_android_lStar" not in text:
        text = text.replace(m.group(0), m.group(0) + "\n        public static final int ColorStateListItem_android_lStar="
                            + m.group(1) + ";")
    write(r_java, text)
    nested = re.findall(r"public static class (\w+) \{", text)
    for root in roots:
        package = library_package(root)
        if not package or package == APP_PACKAGE:
            continue
        body = "".join(f"    public static final class {n} extends {APP_PACKAGE}.R.{n} {{}}\n" for n in nested)
        write(os.path.join(r_dir, *package.split("."), "R.java"),
              f"package {package};\n\npublic final class R {{\n{body}}}\n")

    write(os.path.join(classes_dir, "com", "android", "tools", "test_config.properties"),
          f"android_merged_manifest={manifest}\nandroid_resource_apk={apk}\nandroid_custom_package={APP_PACKAGE}\n")


main()

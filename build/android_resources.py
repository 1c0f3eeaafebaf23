#!/usr/bin/env python3
"""Build step: unpacks the AAR dependencies and compiles the Android resources with Debian's aapt.

Maven copies every AAR to <target>/aar. Each AAR's classes.jar (and libs/*.jar) is unpacked into
<target>/classes, so it is on the compile and test class path; its res/ goes to <target>/aar-res,
with <id name="x"/> rewritten to <item type="id" name="x"/>, which old aapt needs. aapt then makes R
for the app and the AARs' packages, and the resources APK that Robolectric loads through
test_config.properties.
"""
import os, re, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
classes = os.path.join(target, "classes")
res_root = os.path.join(target, "aar-res")
gen = os.path.join(target, "generated-sources", "r")
for d in (classes, res_root, gen):
    os.makedirs(d, exist_ok=True)

res_dirs, packages = [], []
aar_dir = os.path.join(target, "aar")
for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not name.endswith(".aar"):
        continue
    with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
        for entry in aar.namelist():
            if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                jar = os.path.join(target, "aar-jars", name + "-" + entry.replace("/", "_"))
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                with open(jar, "wb") as out:
                    out.write(aar.read(entry))
                with zipfile.ZipFile(jar) as classes_jar:
                    for member in classes_jar.namelist():
                        if member.endswith(".class"):
                            classes_jar.extract(member, classes)
        res_entries = [e for e in aar.namelist() if e.startswith("res/") and not e.endswith("/")]
        if not res_entries:
            continue
        aar_manifest = aar.read("AndroidManifest.xml").decode("utf-8")
        packages.append(re.search(r'package="([^"]+)"', aar_manifest).group(1))
        dest = os.path.join(res_root, name[:-4])
        for entry in res_entries:
            data = aar.read(entry)
            if entry.endswith(".xml") and "/values" in entry:
                data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
            path = os.path.join(dest, entry)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as out:
                out.write(data)
        res_dirs.append(os.path.join(dest, "res"))

manifest = os.path.join(base, "src", "main", "AndroidManifest.xml")
assets = os.path.join(base, "src", "main", "assets")
apk = os.path.join(target, "resources.ap_")
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-J", gen, "-M", manifest,
           "-S", os.path.join(base, "src", "main", "res")]
for d in res_dirs:
    command += ["-S", d]
if os.path.isdir(assets):
    command += ["-A", assets]
command += ["-I", FRAMEWORK, "-F", apk]
if packages:
    command += ["--extra-packages", ":".join(sorted(set(packages)))]
subprocess.run(command, check=True)

config_dir = os.path.join(target, "generated-test-resources", "com", "android", "tools")
os.makedirs(config_dir, exist_ok=True)
with open(os.path.join(config_dir, "test_config.properties"), "w") as out:
    out.write("android_merged_manifest=%s\n" % manifest)
    out.write("android_merged_assets=%s\n" % assets)
    out.write("android_resource_apk=%s\n" % apk)
    out.write("android_custom_package=pl.evtario.orange.pierwszapomoc\n")

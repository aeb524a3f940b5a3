#!/usr/bin/env python3
"""Puts the AAR dependencies on the class path and makes R with Debian's aapt.

Run by Maven (exec-maven-plugin) with the build folder as argument, after
dependency:copy-dependencies has copied the AARs to <target>/aar-files/{main,test}.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

target = sys.argv[1]
root = os.path.dirname(target)


def unpack(aar, into, classes):
    """Unzips one AAR into its own folder and its jars into the classes folder."""
    name = re.sub(r'-[0-9][^-]*(-[a-z0-9.]+)?\.aar$', '', os.path.basename(aar))
    folder = os.path.join(into, name)
    shutil.rmtree(folder, ignore_errors=True)
    zipfile.ZipFile(aar).extractall(folder)
    for jar in [os.path.join(folder, 'classes.jar')] + glob.glob(os.path.join(folder, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF')])
    # aapt 1 reads neither <id name="X"/> nor androidx.core's android:lStar attribute.
    for values in glob.glob(os.path.join(folder, 'res', 'values*', '*.xml')):
        with open(values, encoding='utf-8') as f:
            text = f.read()
        patched = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
        patched = patched.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        patched = patched.replace('"android:lStar"', '"android_lStar"')
        if patched != text:
            with open(values, 'w', encoding='utf-8') as f:
                f.write(patched)
    return folder


libraries = [unpack(a, os.path.join(target, 'aar'), os.path.join(target, 'classes'))
             for a in sorted(glob.glob(os.path.join(target, 'aar-files', 'main', '*.aar')))]
for aar in glob.glob(os.path.join(target, 'aar-files', 'test', '*.aar')):
    unpack(aar, os.path.join(target, 'test-aar'), os.path.join(target, 'test-aar-classes'))

packages = []
for library in libraries:
    manifest = os.path.join(library, 'AndroidManifest.xml')
    if os.path.exists(manifest):
        with open(manifest, encoding='utf-8') as f:
            found = re.search(r'package="([^"]+)"', f.read())
        if found and os.path.isdir(os.path.join(library, 'res')):
            packages.append(found.group(1))

generated = os.path.join(target, 'generated-sources', 'r')
os.makedirs(generated, exist_ok=True)
resource_file = os.path.join(target, 'resources.ap_')
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', '/usr/share/android-framework-res/framework-res.apk',
           '-J', generated, '-F', resource_file, '-S', os.path.join(root, 'src', 'main', 'res')]
for library in libraries:
    if os.path.isdir(os.path.join(library, 'res')):
        command += ['-S', os.path.join(library, 'res')]
assets = os.path.join(root, 'src', 'main', 'assets')
if os.path.isdir(assets):
    command += ['-A', assets]
command += ['--extra-packages', ':'.join(sorted(set(packages)))]
subprocess.run(command, check=True)

# Robolectric finds the manifest and the resources through this file on the test class path.
config = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, resource_file, 'com.zalnelia.improvedigital.sdk'))

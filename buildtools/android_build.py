#!/usr/bin/env python3
"""Android build step that Maven lacks: unpacks every AAR into the class output, stages the
app's and the libraries' resources for Debian's aapt (v1, no navigation type), runs aapt to make
R and the resource package, and writes the configuration Robolectric reads."""
import os, re, shutil, subprocess, sys, zipfile

target = os.path.abspath(sys.argv[1])
base = os.path.dirname(target)
manifest = os.path.join(base, 'src/main/AndroidManifest.xml')
classes = os.path.join(target, 'classes')
stage = os.path.join(target, 'aapt-res')
gen = os.path.join(target, 'generated-sources/r')
apk = os.path.join(target, 'resources.ap_')
shutil.rmtree(stage, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(gen)

aars = [p for p in open(os.path.join(target, 'aars.txt')).read().strip().split(os.pathsep) if p]


def merge_jar(jar, tag):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith('/') or name == 'META-INF/MANIFEST.MF':
                continue
            data = z.read(name)
            if name.endswith('.kotlin_module'):
                name = 'META-INF/%s.kotlin_module' % tag
            out = os.path.join(classes, name)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            if name.startswith('META-INF/services/') and os.path.exists(out):
                with open(out, 'ab') as f:
                    f.write(b'\n' + data)
            else:
                with open(out, 'wb') as f:
                    f.write(data)


def stage_res(src, dest):
    for root, _, files in os.walk(src):
        for f in files:
            rel = os.path.relpath(os.path.join(root, f), src)
            out = os.path.join(dest, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            data = open(os.path.join(root, f), 'rb').read()
            if rel.startswith('values') and f.endswith('.xml'):
                text = data.decode('utf-8')
                text = re.sub(r'<id name=', '<item type="id" name=', text)
                text = re.sub(r'<attr format="[^"]*" (name="android:[^"]*")', r'<attr \1', text)
                data = text.encode('utf-8')
            open(out, 'wb').write(data)


res_dirs = [os.path.join(stage, 'app')]
stage_res(os.path.join(base, 'src/main/res'), res_dirs[0])
packages = ['garrorix.artistic.magic.effect']
for i, aar in enumerate(aars):
    tag = os.path.basename(aar)[:-4]
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        for name in names:
            if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                jar = os.path.join(target, 'aars', tag, name)
                os.makedirs(os.path.dirname(jar), exist_ok=True)
                open(jar, 'wb').write(z.read(name))
                merge_jar(jar, '%s-%s' % (tag, os.path.basename(name)[:-4]))
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode('utf-8')).group(1)
        has_res = any(n.startswith('res/') and not n.endswith('/') for n in names)
        if has_res or ('R.txt' in names and z.read('R.txt').strip()):
            packages.append(package)
        if has_res:
            dest = os.path.join(stage, tag)
            for name in names:
                if name.startswith('res/') and not name.endswith('/'):
                    out = os.path.join(target, 'aars', tag, name)
                    os.makedirs(os.path.dirname(out), exist_ok=True)
                    open(out, 'wb').write(z.read(name))
            stage_res(os.path.join(target, 'aars', tag, 'res'), dest)
            res_dirs.append(dest)

command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors', '-M', manifest]
for d in res_dirs:
    command += ['-S', d]
command += ['-I', '/usr/share/android-framework-res/framework-res.apk', '-J', gen,
            '--extra-packages', ':'.join(sorted(set(packages))), '-F', apk]
subprocess.run(command, check=True)

config = os.path.join(target, 'robolectric-config/com/android/tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n'
            % (manifest, apk, 'garrorix.artistic.magic.filters'))

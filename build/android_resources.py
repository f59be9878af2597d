"""Android resource step of the Maven build (generate-sources).

Unpacks the AARs that maven-dependency-plugin copied to target/aars/<scope>, puts their classes on the
class paths, stages the app's and the libraries' res for Debian's aapt v1, runs aapt to make
resources.ap_ and the libraries' R classes, checks that the hand-kept com/prirevik/R.java holds the
ids that aapt gives, and writes Robolectric's test_config.properties.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
MANIFEST = os.path.join(ROOT, 'src/main/AndroidManifest.xml')
CLASS_DIRS = {'compile': os.path.join(T, 'classes'), 'test': os.path.join(T, 'test-classes')}


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
    return set(re.findall(r'android:attr/(\w+)', out))


def unpack_jar(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            # Kotlin finds top-level functions through META-INF/*.kotlin_module.
            if (not name.startswith('META-INF/') or name.endswith('.kotlin_module')) and not name.endswith('/'):
                z.extract(name, dest)


def stage_res(src, dest, known):
    """Copies a library's res, rewriting what aapt v1 or the API 29 framework cannot read."""
    for path in glob.glob(os.path.join(src, '**', '*'), recursive=True):
        if os.path.isdir(path):
            continue
        out = os.path.join(dest, os.path.relpath(path, src))
        os.makedirs(os.path.dirname(out), exist_ok=True)
        if not path.endswith('.xml'):
            shutil.copy(path, out)
            continue
        text = open(path, encoding='utf-8').read()
        text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        unknown = lambda n: n not in known
        text = re.sub(r'<attr name="android:(\w+)"\s*/>', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
        text = re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if unknown(m.group(1)) else m.group(0), text)
        open(out, 'w', encoding='utf-8').write(text)


def main():
    known = framework_attrs()
    staged = os.path.join(T, 'android', 'res')
    shutil.rmtree(os.path.join(T, 'android'), ignore_errors=True)
    lib_res, packages = [], []
    for scope, dest in CLASS_DIRS.items():
        os.makedirs(dest, exist_ok=True)
        for aar in sorted(glob.glob(os.path.join(T, 'aars', scope, '*.aar'))):
            name = os.path.basename(aar)[:-4]
            x = os.path.join(T, 'android', 'aar', name)
            with zipfile.ZipFile(aar) as z:
                z.extractall(x)
            for jar in [os.path.join(x, 'classes.jar')] + glob.glob(os.path.join(x, 'libs', '*.jar')):
                if os.path.exists(jar):
                    unpack_jar(jar, dest)
            if scope != 'compile':
                continue
            manifest = open(os.path.join(x, 'AndroidManifest.xml'), encoding='utf-8').read()
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
            if os.path.isdir(os.path.join(x, 'res')) and os.listdir(os.path.join(x, 'res')):
                out = os.path.join(staged, name)
                stage_res(os.path.join(x, 'res'), out, known)
                lib_res.append(out)

    manifest = os.path.join(T, 'android', 'AndroidManifest.xml')
    text = open(MANIFEST, encoding='utf-8').read()
    open(manifest, 'w', encoding='utf-8').write(
        re.sub(r'\s+android:(\w+)="[^"]*"', lambda m: '' if m.group(1) not in known else m.group(0), text))
    target_sdk = re.search(r'targetSdkVersion="(\d+)"', text).group(1)
    gen = os.path.join(T, 'android', 'gen')
    os.makedirs(gen)
    apk = os.path.join(T, 'android', 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '--auto-add-overlay', '--non-constant-id', '--min-sdk-version', '24',
           '--target-sdk-version', target_sdk, '-M', manifest, '-I', FRAMEWORK,
           '-S', os.path.join(ROOT, 'src/main/res')]
    for res in lib_res:
        cmd += ['-S', res]
    cmd += ['--extra-packages', ':'.join(sorted(set(packages))), '-F', apk, '-m', '-J', gen]
    subprocess.run(cmd, check=True)

    app_r = os.path.join(gen, 'com', 'prirevik', 'R.java')
    ids = lambda text: dict(re.findall(r'public static (?:final )?int (\w+)\s*=\s*(0x[0-9a-f]+);', text))
    generated = ids(open(app_r).read())
    kept = ids(open(os.path.join(ROOT, 'src/main/java/com/prirevik/R.java')).read())
    wrong = {k: (v, generated.get(k)) for k, v in kept.items() if generated.get(k) != v}
    if wrong:
        sys.exit('R.java ids differ from aapt (kept, aapt): %s' % wrong)
    os.remove(app_r)
    for r in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = open(r).read()
        m = re.search(r'public static int ColorStateListItem_lStar\s*=\s*(\d+);', text)
        if m and 'ColorStateListItem_android_lStar' not in text:
            text = text.replace(m.group(0), m.group(0) + '\n    public static int ColorStateListItem_android_lStar=%s;' % m.group(1))
            open(r, 'w').write(text)
    r_dir = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(r_dir, ignore_errors=True)
    shutil.copytree(gen, r_dir)

    assets = os.path.join(T, 'android', 'assets')
    os.makedirs(assets)
    config = os.path.join(CLASS_DIRS['test'], 'com', 'android', 'tools', 'test_config.properties')
    os.makedirs(os.path.dirname(config), exist_ok=True)
    test_manifest = os.path.join(T, 'android', 'TestAndroidManifest.xml')
    # ui-test-manifest's activity, which createComposeRule() starts, goes into the test copy only.
    open(test_manifest, 'w', encoding='utf-8').write(text.replace(
        '</application>', '    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>'))
    open(config, 'w').write('\n'.join([
        'android_merged_manifest=' + test_manifest,
        'android_merged_resources=' + os.path.join(ROOT, 'src/main/res'),
        'android_merged_assets=' + assets,
        'android_resource_apk=' + apk,
        'android_custom_package=com.prirevik', '']))


if __name__ == '__main__':
    main()

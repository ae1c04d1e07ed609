// The Android part of the Maven build (gmavenplus, phase generate-sources):
// 1. unpacks each AAR dependency and puts its classes.jar (and libs/*.jar) on the class path;
// 2. copies src/main/java less the paths in build-excludes.txt into target/app-src (the compiled tree);
// 3. merges the libraries' manifests into the app's, compiles all resources with Debian's aapt2 and links them
//    against framework-res.apk: R for the app, for each project package whose code uses an R, and for each library;
// 4. writes com/android/tools/test_config.properties so that Robolectric finds the manifest and resources;
// 5. builds the stand-in of the sheet engine's JNI library (stubs/native) with gcc into target/native.
import groovy.xml.XmlParser
import groovy.xml.XmlNodePrinter
import java.util.zip.ZipFile

def base = project.basedir
def target = new File(project.build.directory)
def aarDir = new File(target, 'aars')
def aapt2 = project.properties['aapt2'] ?: 'aapt2'
def frameworkRes = project.properties['framework.res']
target.mkdirs()

def run = { List<String> cmd, File dir = base ->
    def p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start()
    def out = p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("failed: ${cmd.take(4).join(' ')} …\n${out.take(20000)}")
    out
}

// ---- 1. AARs
def libs = []   // [name, dir, package]
def skipRes = ['com.android.support']   // old support libraries (ucrop 2.2.0): classes kept, resources clash with androidx
def extras = []
project.artifacts.each { a ->
    if (a.type != 'aar') return
    def name = "${a.groupId}-${a.artifactId}-${a.version}"
    def dir = new File(aarDir, name)
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir(); dir.mkdirs()
        def zip = new ZipFile(a.file)
        zip.entries().each { e ->
            if (e.isDirectory()) return
            if (!(e.name == 'classes.jar' || e.name == 'R.txt' || e.name == 'AndroidManifest.xml' ||
                  e.name.startsWith('res/') || e.name.startsWith('assets/') || (e.name.startsWith('libs/') && e.name.endsWith('.jar')))) return
            def f = new File(dir, e.name); f.parentFile.mkdirs()
            f.withOutputStream { it << zip.getInputStream(e) }
        }
        zip.close()
        if (!new File(dir, 'classes.jar').exists()) {   // an AAR without classes
            new java.util.jar.JarOutputStream(new FileOutputStream(new File(dir, 'classes.jar'))).close()
        }
        new File(dir, '.done').text = ''
    }
    a.file = new File(dir, 'classes.jar')
    a.artifactHandler.addedToClasspath = true
    if (new File(dir, 'libs').exists()) new File(dir, 'libs').eachFileMatch(~/.*\.jar/) { jar ->
        def extra = new org.apache.maven.artifact.DefaultArtifact(a.groupId, "${a.artifactId}-${jar.name}", a.version,
                a.scope, 'jar', null, new org.apache.maven.artifact.handler.DefaultArtifactHandler('jar'))
        extra.file = jar
        extras << extra
    }
    def manifest = new File(dir, 'AndroidManifest.xml')
    def pkg = manifest.exists() ? new XmlParser(false, false).parse(manifest).@package : null
    if (!skipRes.contains(a.groupId)) libs << [name: name, dir: dir, pkg: pkg]
}
project.artifacts.addAll(extras)

// ---- 2. the compiled tree
def src = new File(base, 'src/main/java')
def appSrc = new File(target, 'app-src')
def excludes = new File(base, 'build-excludes.txt').readLines()
        .collect { it.replaceAll(/#.*/, '').trim() }.findAll { it }
def excluded = { String rel -> excludes.any { rel == it || rel.startsWith(it.endsWith('/') ? it : it + '/') } }
appSrc.deleteDir(); appSrc.mkdirs()
new File(target, 'classes').deleteDir()   // no stale classes of files that left the compiled tree
def usedR = [] as Set   // packages whose R the compiled code names
def rUse = ~/\bR\.(layout|id|string|drawable|color|dimen|style|attr|styleable|menu|xml|raw|anim|array|bool|integer|plurals|font|mipmap|fraction|animator|interpolator|transition|navigation)\b/
src.eachFileRecurse(groovy.io.FileType.FILES) { f ->
    def rel = src.toPath().relativize(f.toPath()).toString()
    if (excluded(rel) || !(rel.endsWith('.kt') || rel.endsWith('.java'))) return
    def out = new File(appSrc, rel); out.parentFile.mkdirs()
    java.nio.file.Files.copy(f.toPath(), out.toPath())
    def text = f.text
    def imports = (text =~ /(?m)^import\s+(com\.cytefen\.[\w.]+?)\.R(\.\w+)?\s*;?\s*$/).collect { it[1] }
    usedR.addAll(imports)
    if (imports.isEmpty() && text =~ rUse && !(text =~ /(?m)^import\s+[\w.]+\.R(\.\w+)?\s*;?\s*$/)) {
        def m = text =~ /(?m)^package\s+([\w.]+)/
        if (m.find()) usedR << m.group(1)
    }
}
project.addCompileSourceRoot(new File(base, 'stubs/sdk/java').path)

// ---- 3. resources
def resOut = new File(target, 'generated-sources/r')
def work = new File(target, 'aapt'); work.mkdirs()
def cache = new File(target, 'aapt-cache'); cache.mkdirs()
def appPkg = 'com.cytefen.android'

// material's <macro>s are inlined; attrs unknown to framework-res 29 become own attrs; folders above v29 are dropped
def prepare = { File resDir, File outDir ->
    outDir.deleteDir(); outDir.mkdirs()
    def macros = [:]
    resDir.eachDir { d ->
        if (d.name.startsWith('values')) d.eachFileMatch(~/.*\.xml/) { f ->
            (f.text =~ /(?s)<macro name="([^"]+)">(.*?)<\/macro>/).each { macros[it[1]] = it[2].trim() }
        }
    }
    resDir.eachDir { d ->
        def v = (d.name =~ /-v(\d+)/)
        if (v.find() && v.group(1).toInteger() > 29) return
        d.eachFile { f ->
            def o = new File(outDir, "${d.name}/${f.name}"); o.parentFile.mkdirs()
            if (!f.name.endsWith('.xml')) { o.bytes = f.bytes; return }
            def t = f.text
            if (t.contains('<macro')) t = t.replaceAll(/(?s)<macro name="[^"]+">.*?<\/macro>/, '')
            if (t.contains('@macro/')) t = t.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all }
            t = t.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
            t = t.replace('@android:drawable/ic_menu_search', '@null')
            o.text = t
        }
    }
}
def flats = []
libs.each { lib ->
    def res = new File(lib.dir, 'res')
    if (!res.exists() || !res.list()) return
    def zip = new File(cache, "${lib.name}.zip")
    if (!zip.exists()) {
        def prepared = new File(work, "res-${lib.name}")
        prepare(res, prepared)
        run([aapt2, 'compile', '--dir', prepared.path, '-o', zip.path])
        prepared.deleteDir()
    }
    flats << zip
}
def appRes = new File(base, 'src/main/res')
def appZip = new File(work, 'app-res.zip')
appZip.delete()
if (appRes.exists() && appRes.list()) {
    run([aapt2, 'compile', '--dir', appRes.path, '-o', appZip.path])
}

// the merged manifest: the libraries' permissions and components join the app's
def parser = { new XmlParser(false, false) }
def manifest = parser().parse(new File(base, 'src/main/AndroidManifest.xml'))
def app = manifest.application[0]
def have = { String tag, String name -> (tag == 'uses-permission' ? manifest : app).children().any { it instanceof Node && it.name() == tag && it.'@android:name' == name } }
libs.each { lib ->
    def mf = new File(lib.dir, 'AndroidManifest.xml')
    if (!mf.exists()) return
    def text = mf.text.replace('${applicationId}', appPkg)
    def m = parser().parse(new ByteArrayInputStream(text.bytes))
    m.'uses-permission'.each { p -> if (!have('uses-permission', p.'@android:name')) manifest.append(p) }
    m.application.each { a ->
        a.children().each { c ->
            if (c instanceof Node && ['activity', 'service', 'receiver', 'provider', 'meta-data'].contains(c.name()) && !have(c.name(), c.'@android:name')) app.append(c)
        }
    }
}
def strip
strip = { Node n ->
    n.attributes().keySet().findAll { it.toString().startsWith('tools:') }.each { n.attributes().remove(it) }
    n.children().findAll { it instanceof Node }.each { strip(it) }
}
strip(manifest)
manifest.attributes().put('xmlns:android', 'http://schemas.android.com/apk/res/android')
def merged = new File(work, 'AndroidManifest.xml')
merged.withWriter('UTF-8') { w ->
    w << '<?xml version="1.0" encoding="utf-8"?>\n'
    def printer = new XmlNodePrinter(new PrintWriter(w)); printer.preserveWhitespace = true; printer.print(manifest)
}

def apk = new File(work, 'resources.ap_')
def rTxt = new File(work, 'R.txt')
def javaOut = new File(work, 'r-java'); javaOut.deleteDir(); javaOut.mkdirs()
def link = [aapt2, 'link', '-I', frameworkRes, '--manifest', merged.path, '-o', apk.path, '--java', javaOut.path,
            '--auto-add-overlay', '--no-version-vectors', '--output-text-symbols', rTxt.path]
def assets = new File(base, 'src/main/assets')
if (assets.exists()) link += ['-A', assets.path]
flats.each { link += ['-R', it.path] }
if (appZip.exists()) link += ['-R', appZip.path]
run(link)

// R of the app (non-final classes, final ids), then R of each project package that names its own R, extending it
resOut.deleteDir()
def appR = new File(resOut, 'com/cytefen/android/R.java'); appR.parentFile.mkdirs()
appR.text = new File(javaOut, 'com/cytefen/android/R.java').text
        .replaceAll(/public static final class (\w+)/, 'public static class $1')
def kinds = (appR.text =~ /public static class (\w+)/).collect { it[1] }
usedR.findAll { it != appPkg }.each { pkg ->
    def f = new File(resOut, pkg.replace('.', '/') + '/R.java'); f.parentFile.mkdirs()
    f.text = "package ${pkg};\n\npublic final class R {\n" +
            kinds.collect { "  public static final class ${it} extends ${appPkg}.R.${it} {}\n" }.join('') + "}\n"
}
// R of each library package: its own symbols with the linked ids
def ids = [:]
rTxt.eachLine { l -> def p = l.split(' ', 4); if (p.length == 4) ids["${p[1]}/${p[2]}"] = [p[0], p[3]] }
libs.each { lib ->
    def sym = new File(lib.dir, 'R.txt')
    if (!lib.pkg || lib.pkg == appPkg || !sym.exists() || sym.length() == 0) return
    def f = new File(resOut, lib.pkg.replace('.', '/') + '/R.java')
    if (f.exists()) return
    def byKind = [:].withDefault { [] }
    sym.eachLine { l ->
        def p = l.split(' ', 4)
        if (p.length < 3) return
        def v = ids["${p[1]}/${p[2]}"]
        if (v) byKind[p[1]] << "    public static ${v[0]} ${p[2]} = ${v[1]};\n"
        else if (p[1] == 'styleable' && p[0] == 'int') byKind[p[1]] << "    public static int ${p[2]} = 0;\n"
    }
    f.parentFile.mkdirs()
    f.text = "package ${lib.pkg};\n\npublic final class R {\n" +
            byKind.collect { k, v -> "  public static final class ${k} {\n" + v.join('') + "  }\n" }.join('') + "}\n"
}
project.addCompileSourceRoot(resOut.path)

// ---- 4. Robolectric's view of the packaged app
def tc = new File(target, 'test-classes/com/android/tools/test_config.properties')
tc.parentFile.mkdirs()
tc.text = "android_merged_manifest=${merged.absolutePath}\nandroid_resource_apk=${apk.absolutePath}\nandroid_custom_package=${appPkg}\n"

// ---- 5. the stand-in of the engine's JNI library, on java.library.path for tests and the start
def nativeDir = new File(target, 'native'); nativeDir.mkdirs()
def jdk = new File(System.getProperty('java.home'))
run(['gcc', '-shared', '-fPIC', '-O2', "-I${jdk}/include".toString(), "-I${jdk}/include/linux".toString(),
     '-o', new File(nativeDir, 'libsmsheet-wrapper.so').path, new File(base, 'stubs/native/smsheet-wrapper.c').path])

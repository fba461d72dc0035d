// Takes in the AAR libraries, which Maven can't put on a class path: each is unzipped under
// target/aars/, its classes.jar becomes the artifact's file, and its res/ is merged into the one
// aapt run that compiles src/main/res into resources.ap_ and makes R for the app and each library.
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def out = new File(project.build.directory)
def aars = new File(out, 'aars')
aars.mkdirs()
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def run(List cmd) {
    def p = cmd.execute()
    def err = new StringBuffer()
    p.consumeProcessErrorStream(err)
    p.inputStream.text
    if (p.waitFor() != 0) throw new RuntimeException("${cmd[0]} failed: ${err}")
}

def resDirs = []
def packages = [] as LinkedHashSet
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aars, "${a.groupId}_${a.artifactId}")
    if (!dir.exists()) {
        def tmp = new File(aars, dir.name + '.tmp')
        tmp.deleteDir()
        run(['unzip', '-qo', a.file.path, '-d', tmp.path])
        // aapt v1 reads none of these aapt2-era forms: rewrite them
        if (new File(tmp, 'res').exists()) new File(tmp, 'res').eachFileRecurse { f ->
            if (!f.name.endsWith('.xml')) return
            def t = f.getText('UTF-8')
            def u = f.parentFile.name.startsWith('values')
                    ? t.replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                       .replaceAll(/<attr format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                       .replaceAll(/<id name="([^"]+)"\s*\/>/, '<item name="$1" type="id"/>')
                    : t.replace('"@id/', '"@+id/')
            if (u != t) f.write(u, 'UTF-8')
        }
        tmp.renameTo(dir)
    }
    def classes = new File(dir, 'classes.jar')
    if (classes.exists()) {
        a.file = classes
        a.artifactHandler = jarHandler
    }
    def res = new File(dir, 'res')
    if (res.exists() && res.list().length > 0) {
        resDirs << res.path
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
}

def gen = new File(out, 'generated-sources/r')
gen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', "${base}/src/main/AndroidManifest.xml", '-I', project.properties['framework.res'],
           '-J', gen.path, '-F', "${out}/resources.ap_", '-S', "${base}/src/main/res"]
resDirs.each { cmd << '-S' << it }
cmd << '--extra-packages' << packages.join(':')
run(cmd)

project.addCompileSourceRoot(gen.path)
project.addCompileSourceRoot("${base}/stubs/src/main/java")
project.addTestCompileSourceRoot("${base}/stubs/backend/java")

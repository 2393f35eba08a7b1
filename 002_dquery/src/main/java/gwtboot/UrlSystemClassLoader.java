package gwtboot;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.stream.Stream;

/**
 * Build-time only, not part of the library (the jar leaves it out): lets the GWT 2.7 compiler of the widgetset
 * run on Java 9 and later, as its JVM's -Djava.system.class.loader (see pom.xml).
 * GWT finds sources by walking URLClassLoaders, so this loader exposes java.class.path as URLs; and GWT lists
 * the JRE's packages from the jar behind java/lang/Object.class (rt.jar before Java 9), so for that one name
 * it answers with a jar that holds an entry per JDK package.
 */
public class UrlSystemClassLoader extends URLClassLoader {

	static {
		ClassLoader.registerAsParallelCapable();
	}

	private URL jreStub;

	public UrlSystemClassLoader(ClassLoader parent) {
		super(Stream.of(System.getProperty("java.class.path").split(File.pathSeparator)).map(path -> {
			try {
				return new File(path).toURI().toURL();
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
		}).toArray(URL[]::new), parent);
	}

	@Override
	public URL getResource(String name) {
		return "java/lang/Object.class".equals(name) ? jreStub() : super.getResource(name);
	}

	private synchronized URL jreStub() {
		if (jreStub == null) {
			TreeSet<String> packages = new TreeSet<>();
			try (Stream<Path> classes = Files.walk(FileSystems.getFileSystem(URI.create("jrt:/")).getPath("/modules"))) {
				classes.filter(path -> path.toString().endsWith(".class") && path.getNameCount() > 3)
						.forEach(path -> packages.add(path.subpath(2, path.getNameCount() - 1).toString()));
				File jar = File.createTempFile("gwt-jre-stub", ".jar");
				jar.deleteOnExit();
				try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar.toPath()))) {
					out.putNextEntry(new JarEntry("java/lang/Object.class"));
					for (String name : packages) {
						if (!name.equals("java/lang")) {
							out.putNextEntry(new JarEntry(name + "/_.class"));
						}
					}
				}
				jreStub = new URL("jar:" + jar.toURI().toURL() + "!/java/lang/Object.class");
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return jreStub;
	}
}

package shz;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class FileHelp {
	private FileHelp() {
	}

	/**
	 * The first file under the working directory whose absolute path matches the glob pattern, or
	 * null.
	 */
	public static File findFile(String pattern) {
		// Searches the whole tree under the working directory, without following links and with no
		// size floor.
		return find(Paths.get(System.getProperty("user.dir")), true, false, Collections.singleton(pattern), 0L,
				s -> s.findFirst().orElse(null));
	}

	/**
	 * The files under the folder that the URL names whose absolute paths match one of the glob
	 * patterns and whose size is at least minSize bytes.
	 */
	public static Set<File> findFilesFromURL(URL url, boolean recursive, boolean followLinks,
			Collection<String> patterns, long minSize) {
		try {
			// The URL must name a folder on a file system that Paths can open.
			return find(Paths.get(url.toURI()), recursive, followLinks, patterns, minSize, ToSet::collect);
		} catch (URISyntaxException e) {
			throw PRException.of(e);
		}
	}

	private static <R> R find(Path dir, boolean recursive, boolean followLinks, Collection<String> patterns,
			long minSize, Function<Stream<File>, R> collector) {
		List<PathMatcher> matchers = patterns.stream()
				.map(p -> FileSystems.getDefault().getPathMatcher("glob:" + p))
				.collect(Collectors.toList());
		FileVisitOption[] options = followLinks ? new FileVisitOption[]{FileVisitOption.FOLLOW_LINKS}
				: new FileVisitOption[0];
		// Depth 1 reaches only the folder's direct children. Links are followed only when asked.
		try (Stream<Path> paths = Files.walk(dir, recursive ? Integer.MAX_VALUE : 1, options)) {
			return collector.apply(paths
					.filter(p -> Files.isRegularFile(p) && p.toFile().length() >= minSize)
					.filter(p -> matchers.stream().anyMatch(m -> m.matches(p.toAbsolutePath())))
					.map(Path::toFile));
		} catch (IOException e) {
			throw PRException.of(e);
		}
	}
}

package io.velradex.onpremise.agents.infra.git;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A git repository in a temporary folder, made with the git command line: the first commit adds
 * A.java, B.java and README.md; the second adds a line to A.java, renames B.java to C.java, adds
 * D.java and edits README.md.
 */
public class TwoCommitsRepository {
    public static final String JAVA_DIR = "src/main/java/a/";
    public static final String AUTHOR = "Ann Dev";
    public static final String AUTHOR_MAIL = "ann@example.com";
    public static final String SECOND_TITLE = "second: add y, rename B";

    public final File root;
    public final String firstCommit;
    public final String secondCommit;

    public TwoCommitsRepository(File root) throws Exception {
        this.root = root;
        git("init", "-q");
        git("config", "user.name", AUTHOR);
        git("config", "user.email", AUTHOR_MAIL);
        write(JAVA_DIR + "A.java", "class A {\n  int x;\n}\n");
        write(JAVA_DIR + "B.java", "class B {}\n");
        write("README.md", "readme\n");
        git("add", ".");
        git("commit", "-q", "-m", "first");
        firstCommit = git("rev-parse", "HEAD").get(0);
        write(JAVA_DIR + "A.java", "class A {\n  int x;\n  int y;\n}\n");
        git("mv", JAVA_DIR + "B.java", JAVA_DIR + "C.java");
        write(JAVA_DIR + "D.java", "class D {}\n");
        write("README.md", "readme, edited\n");
        git("add", ".");
        git("commit", "-q", "-m", SECOND_TITLE);
        secondCommit = git("rev-parse", "HEAD").get(0);
    }

    public List<String> git(String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("git"));
        command.addAll(Arrays.asList(args));
        Process process = new ProcessBuilder(command).directory(root).redirectErrorStream(true).start();
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(command + " failed: " + lines);
        }
        return lines;
    }

    private void write(String path, String content) throws Exception {
        Path file = new File(root, path).toPath();
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes(StandardCharsets.UTF_8));
    }
}

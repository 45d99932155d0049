/*
 * Wraps a single JGit Git handle to open or create a repository, then read status, stage, commit,
 * push, list history and branches, switch or delete branches, and diff against a branch. Each
 * operation returns a Result via runCatching, so thrown exceptions become failures instead of
 * propagating. Operations that use git!! need openOrInit to have succeeded first; otherwise the
 * null assertion throws and the Result fails. getDiffAgainstBranch renders unified diff text with
 * DiffFormatter, and parseDiff turns that text into per-file lists of numbered lines.
 */
package io.zaltabex.data.git.repository

import io.zaltabex.domain.git.interfaces.IGitRepository
import io.zaltabex.domain.git.model.BranchInfo
import io.zaltabex.domain.git.model.DiffLine
import io.zaltabex.domain.git.model.DiffLineType
import io.zaltabex.domain.git.model.FileDiff
import io.zaltabex.domain.git.model.GitCommitInfo
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.GitStatus
import java.io.ByteArrayOutputStream
import java.io.File
import org.eclipse.jgit.api.Git
import org.eclipse.jgit.api.ResetCommand
import org.eclipse.jgit.diff.DiffFormatter
import org.eclipse.jgit.diff.RawTextComparator
import org.eclipse.jgit.revwalk.RevWalk
import org.eclipse.jgit.transport.RemoteRefUpdate
import org.eclipse.jgit.transport.UsernamePasswordCredentialsProvider
import org.eclipse.jgit.treewalk.CanonicalTreeParser
import org.eclipse.jgit.treewalk.FileTreeIterator
import org.eclipse.jgit.treewalk.TreeWalk

class GitRepositoryImpl : IGitRepository {

    /**
     * The one open repository handle, null until openOrInit succeeds and replaced on every later
     * call.
     */
    private var git: Git? = null

    override val isRepoOpen: Boolean get() = git != null

    /**
     * Yields "main" when no repository is open or when reading the branch throws.
     */
    override val currentBranch: String get() = runCatching { git?.repository?.branch ?: "main" }.getOrDefault("main")

    override fun openOrInit(path: String): Result<Unit> = runCatching {
        val dir = File(path)
        // mkdirs also creates missing parent directories, so a fresh nested path can be
        // initialised.
        if (!dir.exists()) dir.mkdirs()
        val gitDir = File(dir, ".git")
        // The previous handle is closed before being replaced so its resources are released.
        git?.close()
        git = if (gitDir.exists()) Git.open(dir)
              else Git.init().setDirectory(dir).call()
    }

    override fun getStatus(): Result<GitStatus> = runCatching {
        // Tracked files deleted from disk (missing) are reported with modified, and removed files
        // in the index with staged.
        val s = git!!.status().call()
        GitStatus(
            staged   = (s.added + s.changed + s.removed).toList(),
            modified = (s.modified + s.missing).toList(),
            untracked= s.untracked.toList()
        )
    }

    override fun stageAll(): Result<Unit> = runCatching {
        // The first add stages new and changed files; the update pass also stages deletions of
        // tracked files, which the first pass leaves out.
        git!!.add().addFilepattern(".").call()
        git!!.add().addFilepattern(".").setUpdate(true).call()
    }

    override fun commit(message: String, authorName: String, authorEmail: String): Result<String> = runCatching {
        val rev = git!!.commit()
            .setMessage(message)
            .setAuthor(authorName, authorEmail)
            .call()
        // Returns the full hexadecimal id of the new commit.
        rev.id.name
    }

    override fun push(remoteUrl: String, token: String, provider: GitProvider): Result<Unit> = runCatching {
        val cfg = git!!.repository.config
        val existingRemotes = cfg.getSubsections("remote")
        val name = if ("origin" in existingRemotes) "origin" else "origin"
        // The remote URL and fetch refspec are overwritten and saved to the repository config on
        // every push.
        cfg.setString("remote", name, "url", remoteUrl)
        cfg.setString("remote", name, "fetch", "+refs/heads/*:refs/remotes/origin/*")
        cfg.save()
        // setPushAll pushes every local branch, not only the current one.
        val results = git!!.push()
            .setRemote(name)
            // GitHub takes the token as the user name; GitLab OAuth tokens go as the password of "oauth2".
            .setCredentialsProvider(
                if (provider == GitProvider.GITLAB) UsernamePasswordCredentialsProvider("oauth2", token)
                else UsernamePasswordCredentialsProvider(token, "")
            )
            .setPushAll()
            .call()
        // A rejected update (such as a non-fast-forward) does not throw, so it is checked here.
        val refused = results.flatMap { it.remoteUpdates }
            .filter { it.status != RemoteRefUpdate.Status.OK && it.status != RemoteRefUpdate.Status.UP_TO_DATE }
        if (refused.isNotEmpty()) error("Push rechazado: " + refused.joinToString { "${it.remoteName} (${it.status})" })
    }

    override fun getLog(limit: Int): Result<List<GitCommitInfo>> = runCatching {
        val branch = git!!.repository.branch
        // The full ref is tried first, then the short name as a fallback.
        val resolved = git!!.repository.resolve("refs/heads/$branch")
            ?: git!!.repository.resolve(branch)
        // A branch with no commits yet resolves to null, so an empty history is returned instead
        // of an error.
        if (resolved == null) return@runCatching emptyList()
        git!!.log().add(resolved).setMaxCount(limit).call().map { c ->
            GitCommitInfo(
                hash        = c.id.name,
                shortHash   = c.id.name.take(7),
                message     = c.shortMessage,
                authorName  = c.authorIdent.name,
                authorEmail = c.authorIdent.emailAddress,
                timestampSeconds = c.authorIdent.`when`.time / 1000
            )
        }
    }

    /**
     * Compares the tip tree of the target branch with files on disk in the working tree, not with
     * the index.
     */
    override fun getDiffAgainstBranch(targetBranch: String): Result<List<FileDiff>> = runCatching {
        val repo = git!!.repository

        // Árbol de la rama destino
        val targetTreeIter: CanonicalTreeParser = RevWalk(repo).use { revWalk ->
            val ref = repo.resolve("refs/heads/$targetBranch")
                ?: error("Rama '$targetBranch' no encontrada")
            val commit = revWalk.parseCommit(ref)
            val tree = revWalk.parseTree(commit.tree.id)
            CanonicalTreeParser().also { parser ->
                repo.newObjectReader().use { reader ->
                    parser.reset(reader, tree.id)
                }
            }
        }

        // Árbol de trabajo actual
        val workingTreeIter = FileTreeIterator(repo)

        // Formatear diff
        val out = ByteArrayOutputStream()
        DiffFormatter(out).use { df ->
            df.setRepository(repo)
            df.setDiffComparator(RawTextComparator.DEFAULT)
            df.setDetectRenames(true)
            // Four unchanged lines are kept around each change, and renames are detected instead
            // of shown as a delete plus an add.
            df.setContext(4)
            df.format(targetTreeIter, workingTreeIter)
            df.flush()
        }

        val rawDiff = out.toString(Charsets.UTF_8.name())
        parseDiff(rawDiff)
    }

    /**
     * Walks the diff text line by line, starting a new FileDiff at each "diff --git" header and
     * numbering lines from each hunk's start positions.
     */
    private fun parseDiff(raw: String): List<FileDiff> {
        val result = mutableListOf<FileDiff>()
        var currentPath = ""
        var currentLines = mutableListOf<DiffLine>()
        var leftLine = 0
        var rightLine = 0

        for (l in raw.lines()) {
            when {
                l.startsWith("diff --git") -> {
                    if (currentPath.isNotEmpty()) {
                        result.add(FileDiff(currentPath, currentLines.toList()))
                    }
                    // The path after " b/" is the new-side path, so a renamed file is listed under
                    // its new name.
                    currentPath  = l.substringAfter(" b/").trim()
                    currentLines = mutableListOf()
                    // Line counters restart per file; the next hunk header sets them.
                    leftLine = 0; rightLine = 0
                }
                // File header lines are skipped only while no hunk line has been collected, so a
                // later removed line whose text begins with "--" still counts as removed.
                currentLines.isEmpty() && (l.startsWith("---") || l.startsWith("+++")) -> { /* skip */ }
                l.startsWith("@@") -> {
                    // Números de línea iniciales de ambos lados del hunk
                    val m = Regex("@@ -(\\d+).*\\+(\\d+)").find(l)
                    // Starts are stored one lower because each line increments before use; for "@@
                    // -10,3 +12,4 @@" left becomes 9 and right 11, so the first context line is
                    // numbered 12.
                    leftLine  = m?.groupValues?.get(1)?.toIntOrNull()?.minus(1) ?: 0
                    rightLine = m?.groupValues?.get(2)?.toIntOrNull()?.minus(1) ?: 0
                    currentLines.add(DiffLine(DiffLineType.HUNK_HEADER, l, 0))
                }
                l.startsWith("+") -> {
                    rightLine++
                    currentLines.add(DiffLine(DiffLineType.ADDED, l.drop(1), rightLine))
                }
                l.startsWith("-") -> {
                    leftLine++
                    currentLines.add(DiffLine(DiffLineType.REMOVED, l.drop(1), leftLine))
                }
                l.startsWith(" ") -> {
                    leftLine++; rightLine++
                    currentLines.add(DiffLine(DiffLineType.CONTEXT, l.drop(1), rightLine))
                }
            }
        }
        // The last file has no following header, so it is added after the loop.
        if (currentPath.isNotEmpty()) {
            result.add(FileDiff(currentPath, currentLines.toList()))
        }
        return result
    }

    override fun getBranches(): Result<List<BranchInfo>> = runCatching {
        val current = git!!.repository.branch
        git!!.branchList().call().map { ref ->
            val name = ref.name.removePrefix("refs/heads/")
            BranchInfo(name, name == current)
        }
    }

    override fun switchBranch(name: String): Result<Unit> = runCatching {
        git!!.checkout().setName(name).call()
    }

    override fun stashAndSwitch(name: String, applyStashAfter: Boolean): Result<Unit> = runCatching {
        // stashCreate returns null when there is nothing to stash, which skips the apply step.
        val stash = git!!.stashCreate().call()
        git!!.checkout().setName(name).call()
        // A failing apply is caught by the inner runCatching, so the switch still reports success.
        if (applyStashAfter && stash != null) runCatching { git!!.stashApply().setStashRef(stash.name).call() }
    }

    override fun forceSwitchBranch(name: String): Result<Unit> = runCatching {
        // The hard reset discards uncommitted changes to tracked files before checkout.
        git!!.reset().setMode(ResetCommand.ResetType.HARD).call()
        git!!.checkout().setName(name).call()
    }

    override fun deleteBranch(name: String): Result<Unit> = runCatching {
        // Without force, deleting a branch not merged into the current one fails.
        git!!.branchDelete().setBranchNames(name).setForce(false).call()
    }

    override fun forceDeleteBranch(name: String): Result<Unit> = runCatching {
        git!!.branchDelete().setBranchNames(name).setForce(true).call()
    }

    override fun checkoutCommit(hash: String): Result<Unit> = runCatching {
        // A hard reset moves the current branch itself to the commit and discards working changes;
        // HEAD does not detach.
        git!!.reset().setMode(ResetCommand.ResetType.HARD).setRef(hash).call()
    }

    override fun readFileContent(relativePath: String): Result<String> = runCatching {
        // Reads the working-tree copy on disk, which may differ from any commit.
        File(git!!.repository.workTree, relativePath).readText()
    }

    override fun readFileInBranch(branch: String, relativePath: String): Result<String> = runCatching {
        val repo = git!!.repository
        val ref  = repo.resolve("refs/heads/$branch") ?: error("Rama '$branch' no encontrada")
        RevWalk(repo).use { rw ->
            val commit = rw.parseCommit(ref)
            // forPath returns null when the path is not in that commit's tree, which becomes the
            // error here.
            val walk   = TreeWalk.forPath(repo, relativePath, commit.tree) ?: error("Archivo '$relativePath' no encontrado en la rama '$branch'")
            // The blob at tree index 0 is loaded whole and decoded as UTF-8.
            repo.open(walk.getObjectId(0)).bytes.let { String(it, Charsets.UTF_8) }
        }
    }

    override fun createBranch(name: String): Result<Unit> = runCatching {
        // The branch is created at the current HEAD and then checked out.
        git!!.branchCreate().setName(name).call()
        git!!.checkout().setName(name).call()
    }

    override fun writeProjectFile(repoPath: String, yamlContent: String): Result<Unit> = runCatching {
        // Writes into the given directory, not the open repository's work tree, and replaces any
        // existing file.
        val file = java.io.File(repoPath, "project.yaml")
        file.writeText(yamlContent)
    }
}

/*
 * Applies JDT rename refactorings (method, field, parameter, nested type or whole compilation
 * unit, package) to a workspace project and reports which compilation units the change touches.
 * exec reads the request, writes the client's unsaved text into the unit buffer and reconciles it,
 * turns row/column into a character offset, collects the first top-level type and its nested
 * types, then dispatches on "action". Each rename finds its element by name plus offset, builds a
 * processor, gets a Change from getChanges and a list of affected units from
 * GetAffectedObjectsJson. The change is performed only when no affected unit is open and modified
 * in the client. All request data lives in instance fields that exec overwrites on every call, so
 * exec must run before any other instance method.
 */
package io.briletix.java.commands.plugin;

import com.google.gson.JsonParser;

import io.briletix.java.commands.plugin.util.JdtUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.IField;
import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.ILocalVariable;
import org.eclipse.jdt.core.IMethod;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.ISourceRange;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.NodeFinder;
import org.eclipse.jdt.core.dom.VariableDeclaration;
import org.eclipse.jdt.internal.core.CompilationUnit;
import org.eclipse.jdt.internal.core.SourceType;
import org.eclipse.jdt.internal.corext.refactoring.changes.RenameCompilationUnitChange;
import org.eclipse.jdt.internal.corext.refactoring.changes.RenamePackageChange;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameCompilationUnitProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameFieldProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameLocalVariableProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameMethodProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenamePackageProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameTypeProcessor;
import org.eclipse.jdt.internal.corext.refactoring.rename.RenameVirtualMethodProcessor;
import org.eclipse.ltk.core.refactoring.Change;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.participants.RenameProcessor;
import org.eclipse.ltk.core.refactoring.participants.RenameRefactoring;
import org.eclipse.rap.json.JsonArray;
import org.eclipse.rap.json.JsonObject;

public class RenameOperationHandler {

	private static final String RENAME_PACKAGE = "renamePackage";
	private static final String RENAME_CLASS = "renameClass";
	private static final String RENAME_PARAMETER = "renameParameter";
	private static final String RENAME_FIELD = "renameField";
	private static final String RENAME_METHOD = "renameMethod";

	private String projectId;
	private String fullPackageName;
	private String contentModified;
	private String contentOriginal;
	private String oldValue;
	private String newValue;
	private JsonObject json;
	/**
	 * Set by the open-resource scan in renamePackage and by
	 * addCompilationUnitToJsonCheckIfIsConflicted; each rename performs its change only while this
	 * is false.
	 */
	private boolean hasConflitResource;
	/**
	 * Zero-based line and column in contentModified; getOffSet turns them into a character offset.
	 */
	private int row;
	private int column;
	/**
	 * True only when renameClass took the RenameTypeProcessor branch.
	 */
	private boolean isInnerClass;
	private JsonArray jsonAffectedObjects;
	private IJavaProject javaProject;

	/**
	 * Argument 0 is the project id, argument 1 the unit name passed to JdtUtils, and argument 2 a
	 * JSON string carrying the action, both contents, old and new names, row, column and the open
	 * resources. The result is returned as a Gson tree with three keys.
	 */
	public Object exec(List<Object> arguments) throws Exception {
		projectId = arguments.get(0).toString();
		fullPackageName = arguments.get(1).toString();
		json = JsonObject.readFrom((String) arguments.get(2));
		contentOriginal = json.get("contentOriginal").asString();
		contentModified = json.get("contentModified").asString();
		newValue = json.get("newValue").asString();
		oldValue = json.get("oldValue").asString();
		row = json.get("row").asInt();
		column = json.get("column").asInt();
		isInnerClass = false;
		javaProject = JdtUtils.getJavaProject(projectId);
		ICompilationUnit cu = null;

		// A package rename has no compilation unit, so cu stays null and the buffer update and
		// type collection are skipped.
		if (!json.get("action").asString().equals(RENAME_PACKAGE))
			cu = JdtUtils.getCompilationUnit(javaProject, fullPackageName);

		// Reconciling the client's text keeps the model's name ranges in step with the offset
		// computed from contentModified, which SameOffSet compares against.
		if (contentModified != null && !contentModified.isEmpty() && cu != null) {
			cu.getBuffer().setContents(contentModified);
			cu.reconcile(ICompilationUnit.NO_AST, false, null, null);
		}

		int offSet = getOffSet();
		List<SourceType> sourceTypes = new ArrayList<>();
		// Only the first top-level type and its nested types are searched; other top-level types
		// in the same file are not.
		if (cu != null)
			fillAllSourceTypes((SourceType) cu.getTypes()[0], sourceTypes);
		jsonAffectedObjects = new JsonArray();
		if (json.get("action").asString().equals(RENAME_METHOD)) {
			renameMethod(sourceTypes, offSet);
		} else if (json.get("action").asString().equals(RENAME_FIELD)) {
			renameField(sourceTypes, offSet);
		} else if (json.get("action").asString().equals(RENAME_PARAMETER)) {
			renameParameter(sourceTypes, offSet, cu);
		} else if (json.get("action").asString().equals(RENAME_CLASS)) {
			renameClass(sourceTypes, offSet, cu);
		} else if (json.get("action").asString().equals(RENAME_PACKAGE)) {
			renamePackage();
		}
		JsonObject result = new JsonObject();
		result.add("hasConflitResource", hasConflitResource);
		result.add("jsonAffectedObjects", jsonAffectedObjects);
		result.add("isInnerClass", isInnerClass);
		return new JsonParser().parse(result.toString());
	}

	/**
	 * Depth-first preorder: a type is added before its nested types, so index 0 is always the
	 * top-level type passed in, which renameClass relies on.
	 */
	public static void fillAllSourceTypes(SourceType sourceType, List<SourceType> sourceTypes)
			throws JavaModelException {
		sourceTypes.add(sourceType);
		if (sourceType.hasChildren()) {
			for (int i = 0; i < sourceType.getChildren().length; i++) {
				if (sourceType.getChildren()[i] instanceof SourceType)
					fillAllSourceTypes((SourceType) sourceType.getChildren()[i], sourceTypes);
			}
		} else
			return;
	}

	/**
	 * Any open resource whose name merely contains oldValue counts as a conflict, and the method
	 * returns before building any change.
	 */
	private void renamePackage() throws Exception {
		IPackageFragment selected = null;
		String fullNamePackage = "";
		JsonArray allOpenResources = json.get("allOpenResources").asArray();

		jsonAffectedObjects = new JsonArray();
		for (int i = 0; i < allOpenResources.size(); i++) {
			JsonObject openFile = allOpenResources.get(i).asObject();

			if (openFile.get("fullPackageName").asString().contains(oldValue)) {
				JsonObject conflited = new JsonObject();
				conflited.add("fullPackageName", openFile.get("fullPackageName").asString());
				conflited.add("conflicted", true);
				jsonAffectedObjects.add(conflited);
				hasConflitResource = true;
			}
		}
		if (hasConflitResource)
			return;

		// Only source (non-archive) roots are searched. The break leaves just the inner loop, so a
		// match in a later root replaces an earlier one.
		IPackageFragmentRoot[] packagesFragmentsRoot = javaProject.getAllPackageFragmentRoots();
		for (IPackageFragmentRoot packageFragmentRoot : packagesFragmentsRoot) {
			if (!packageFragmentRoot.isArchive()) {
				for (IJavaElement pkg : packageFragmentRoot.getChildren()) {
					if (pkg != null && pkg.getElementName() != null && !pkg.getElementName().isEmpty()
							&& pkg instanceof IPackageFragment) {
						fullNamePackage = GetFullNamePackageFromPath(pkg.getPath().toString());
						if (fullNamePackage.equals(oldValue)) {
							selected = (IPackageFragment) pkg;
							break;
						}
					}
				}
			}
		}
		if (selected == null)
			throw new Exception("Package not found");

		RenamePackageProcessor processor = new RenamePackageProcessor(selected);

		processor.setUpdateReferences(true);
		processor.setRenameSubpackages(true);

		// Example: with source folder "src/main/java/" and newValue "src/main/java/com/acme", the
		// prefix is removed and slashes become dots, giving "com.acme".
		String sourceFolder = GetSourceFolderFromHandlerIdentifier(selected.getHandleIdentifier());
		String newValueFullPackage = newValue.replace(sourceFolder, "");
		newValueFullPackage = newValueFullPackage.replaceAll("/", ".");
		processor.setNewElementName(newValueFullPackage);

		Change changes = getChanges(processor);
		jsonAffectedObjects = GetAffectedObjectsJson(changes);
		// hasConflitResource was just recomputed by GetAffectedObjectsJson from the affected
		// units.
		if (!hasConflitResource) {
			changes.initializeValidationData(new NullProgressMonitor());
			changes.perform(new NullProgressMonitor());
		}
	}

	/**
	 * Skips the hyphen-free project id plus two characters, deletes '/' characters, turns '\' into
	 * '/', keeps the text before the first '<' and appends '/'. The handle must contain '<', or
	 * the substring call throws.
	 */
	private String GetSourceFolderFromHandlerIdentifier(String handleIdentifier) {
		int lengthProjectId = projectId.replaceAll("-", "").length();
		String sourceFolder = handleIdentifier.substring(lengthProjectId + 2, handleIdentifier.length());
		sourceFolder = sourceFolder.replaceAll("\\/", "").replaceAll("\\\\", "/");
		sourceFolder = sourceFolder.substring(0, sourceFolder.indexOf("<")) + "/";
		return sourceFolder;
	}

	/**
	 * Strips the same hyphen-free project id length plus two characters from the path;
	 * renamePackage compares the rest with oldValue.
	 */
	private String GetFullNamePackageFromPath(String fullNamePackage) {
		int lengthProjectId = projectId.replaceAll("-", "").length();
		fullNamePackage = fullNamePackage.substring(lengthProjectId + 2, fullNamePackage.length());
		return fullNamePackage;
	}

	/**
	 * oldValue may arrive as a file name, so ".java" is dropped before comparing with type names.
	 */
	private void renameClass(List<SourceType> sourceTypes, int offSet, ICompilationUnit cu) throws Exception {
		if (oldValue.contains(".java"))
			oldValue = oldValue.substring(0, oldValue.indexOf(".java"));

		// Row 0, column 0 means the rename targets the file itself, which always goes to the
		// compilation-unit branch.
		boolean isFirstClass = (row == 0 && column == 0);
		int index = 0;
		SourceType sourceTypeToChange = null;
		// index ends as the matched type's position, or the list size if nothing matched. Example:
		// types [Outer, Inner] with the offset on "Inner" give index 1, which selects the
		// nested-type branch.
		for (SourceType sourceType : sourceTypes) {
			if (sourceType.getElementName().equals(oldValue) && SameOffSet(sourceType.getNameRange().getOffset(), offSet)) {
				sourceTypeToChange = sourceType;
				break;
			}
			index++;
		}
		// When no type matches and the list is not empty, index is non-zero and sourceTypeToChange
		// is null, so nothing is renamed and the affected list stays empty.
		if ((index != 0) && !isFirstClass) {
			// RenameTypeProcessor
			if (sourceTypeToChange != null) {
				isInnerClass = true;
				if (newValue.contains(".java"))
					newValue = newValue.substring(0, newValue.indexOf(".java"));
				RenameTypeProcessor processor = new RenameTypeProcessor(sourceTypeToChange);
				processor.setUpdateReferences(true);
				processor.setNewElementName(newValue);
				Change changes = getChanges(processor);
				jsonAffectedObjects = GetAffectedObjectsJson(changes);
				if (!hasConflitResource) {
					changes.initializeValidationData(new NullProgressMonitor());
					changes.perform(new NullProgressMonitor());
				}
			}
		} else {
			// RenameCompilationUnitProcessor
			RenameCompilationUnitProcessor processor = new RenameCompilationUnitProcessor(cu);
			processor.setUpdateReferences(true);
			// The compilation-unit processor expects a file name, so ".java" is added here, while
			// the nested-type branch removes it.
			if (!newValue.contains(".java"))
				newValue = newValue + ".java";
			processor.setNewElementName(newValue);
			Change changes = getChanges(processor);
			jsonAffectedObjects = GetAffectedObjectsJson(changes);
			if (!hasConflitResource) {
				changes.initializeValidationData(new NullProgressMonitor());
				changes.perform(new NullProgressMonitor());
			}
		}
	}

	/**
	 * The break leaves only the parameter loop, so scanning continues and a later match replaces
	 * an earlier one. renameField and renameMethod share this pattern.
	 */
	private void renameParameter(List<SourceType> sourceTypes, int offSet, ICompilationUnit cu) throws Exception {
		ILocalVariable parameterToRename = null;
		for (SourceType sourceType : sourceTypes) {
			for (IMethod m : sourceType.getMethods()) {
				for (ILocalVariable p : m.getParameters()) {
					if (p.getElementName().equals(oldValue) && SameOffSet(p.getNameRange().getOffset(), offSet)) {
						parameterToRename = p;
						break;
					}
				}
			}
		}

		// RenameLocalVariableProcessor (parameter)
		RenameLocalVariableProcessor processor = new RenameLocalVariableProcessor(parameterToRename);
		processor.setUpdateReferences(true);
		processor.setNewElementName(newValue);
		// getChanges calls only checkFinalConditions, so the declaration node, current name and
		// AST root the processor uses are set on it directly first.
		fillRequiredObjsInRenameLocalVariableProcessor(processor, parameterToRename, cu);

		Change changes = getChanges(processor);

		jsonAffectedObjects = GetAffectedObjectsJson(changes);
		if (!hasConflitResource) {
			changes.initializeValidationData(new NullProgressMonitor());
			changes.perform(new NullProgressMonitor());
		}
	}

	private void renameField(List<SourceType> sourceTypes, int offSet) throws Exception {
		IField fieldToRename = null;
		for (SourceType sourceType : sourceTypes) {
			for (IField f : sourceType.getFields()) {
				if (f.getElementName().equals(oldValue) && SameOffSet(f.getNameRange().getOffset(), offSet)) {
					fieldToRename = f;
					break;
				}
			}
		}
		// RenameFieldProcessor
		RenameFieldProcessor processor = new RenameFieldProcessor(fieldToRename);
		processor.setUpdateReferences(true);
		processor.setNewElementName(newValue);

		Change changes = getChanges(processor);

		jsonAffectedObjects = GetAffectedObjectsJson(changes);
		if (!hasConflitResource) {
			changes.initializeValidationData(new NullProgressMonitor());
			changes.perform(new NullProgressMonitor());
		}
	}

	private void renameMethod(List<SourceType> sourceTypes, int offSet) throws Exception {
		IMethod methodToRename = null;
		for (SourceType sourceType : sourceTypes) {
			for (IMethod m : sourceType.getMethods()) {
				if (m.getElementName().equals(oldValue) && SameOffSet(m.getNameRange().getOffset(), offSet)) {
					methodToRename = m;
					break;
				}
			}
		}
		// RenameMethodProcessor
		RenameMethodProcessor processor = new RenameVirtualMethodProcessor(methodToRename);
		processor.setUpdateReferences(true);
		processor.setNewElementName(newValue);
		Change changes = getChanges(processor);
		jsonAffectedObjects = GetAffectedObjectsJson(changes);
		if (!hasConflitResource) {
			changes.initializeValidationData(new NullProgressMonitor());
			changes.perform(new NullProgressMonitor());
		}
	}

	/**
	 * Parses the unit with bindings at JLS3, finds the node covering the parameter's name range,
	 * and takes its parent if that is a VariableDeclaration, otherwise null. getDeclaredField
	 * looks only at the runtime class itself, so each of the three field names must be declared
	 * there or NoSuchFieldException is thrown.
	 */
	@SuppressWarnings("rawtypes")
	private void fillRequiredObjsInRenameLocalVariableProcessor(RenameLocalVariableProcessor processor,
			ILocalVariable parameterToRename, ICompilationUnit cu) throws Exception {

		ISourceRange sourceRange = parameterToRename.getNameRange();
		ASTParser parser = ASTParser.newParser(AST.JLS3);
		// The first type's compilation unit is cu itself, so the AST reflects the reconciled
		// buffer.
		parser.setSource(cu.getTypes()[0].getCompilationUnit());
		parser.setResolveBindings(true);
		ASTNode nameCU = parser.createAST(new NullProgressMonitor());
		ASTNode name = NodeFinder.perform(nameCU, sourceRange);
		VariableDeclaration vdc = null;
		if (name.getParent() instanceof VariableDeclaration)
			vdc = (VariableDeclaration) name.getParent();

		Class c = processor.getClass();
		{
			Field fTempDeclarationNode = c.getDeclaredField("fTempDeclarationNode");
			fTempDeclarationNode.setAccessible(true);
			fTempDeclarationNode.set(processor, vdc);
		}

		{
			Field fCurrentName = c.getDeclaredField("fCurrentName");
			fCurrentName.setAccessible(true);
			fCurrentName.set(processor, oldValue);
		}

		{
			Field fCompilationUnitNode = c.getDeclaredField("fCompilationUnitNode");
			fCompilationUnitNode.setAccessible(true);
			fCompilationUnitNode.set(processor, nameCU);
		}
	}

	/**
	 * Resets hasConflitResource, then lets each affected unit set it again. Affected objects are
	 * cast to the JDT internal CompilationUnit. When the change reports none, it is treated as a
	 * CompositeChange whose first child is itself composite. The unit of each grandchild is read
	 * from its private fCUnit field.
	 */
	@SuppressWarnings("restriction")
	private JsonArray GetAffectedObjectsJson(Change changes) throws Exception {
		hasConflitResource = false;
		JsonArray allOpenResources = json.get("allOpenResources").asArray();
		// This local shadows the field; callers assign the returned array to the field.
		JsonArray jsonAffectedObjects = new JsonArray();
		if (changes.getAffectedObjects() != null) {
			for (Object aObj : changes.getAffectedObjects()) {
				CompilationUnit cuObj = (CompilationUnit) aObj;
				addCompilationUnitToJsonCheckIfIsConflicted(cuObj, jsonAffectedObjects, allOpenResources);
			}
			return jsonAffectedObjects;
		} else {
			// if null, it is possible that is a CompositeChange
			CompositeChange cc = (CompositeChange) changes;
			if (cc.getChildren().length > 0) {
				CompositeChange changesUnits = (CompositeChange) cc.getChildren()[0];
				for (Change aObj : changesUnits.getChildren()) {

					// Unit and package rename changes are skipped here.
					if ((aObj instanceof RenameCompilationUnitChange) || (aObj instanceof RenamePackageChange))
						continue;

					Class compChange = aObj.getClass();

					Field cuField = compChange.getDeclaredField("fCUnit");
					cuField.setAccessible(true);
					CompilationUnit cuObj = (CompilationUnit) cuField.get(aObj);
					addCompilationUnitToJsonCheckIfIsConflicted(cuObj, jsonAffectedObjects, allOpenResources);
				}
				return jsonAffectedObjects;
			} else
				return jsonAffectedObjects;
		}
	}

	/**
	 * The key is the resource string after the hyphen-free project id. Example: id "ab-c" and
	 * resource string "L/abc/src/A.java" give indexOf 2, start 2+1+3=6, key "src/A.java".
	 */
	private void addCompilationUnitToJsonCheckIfIsConflicted(CompilationUnit cuObj, JsonArray jsonAffectedObjects,
															 JsonArray allOpenResources) throws Exception {
		JsonObject jsonAffectedObject = new JsonObject();
		int indexProjectId = cuObj.getCorrespondingResource().toString().indexOf(projectId.replaceAll("-", "")) + 1;
		String fullPackageNameAffectedObject = cuObj.getCorrespondingResource().toString()
				.substring(indexProjectId + projectId.replaceAll("-", "").length());
		jsonAffectedObject.add("fullPackageName", fullPackageNameAffectedObject);
		jsonAffectedObject.add("conflicted", false);
		for (int i = 0; i < allOpenResources.size(); i++) {
			JsonObject jsonOpenResource = allOpenResources.get(i).asObject();
			// A minimal-json string's toString keeps its quotes, so only a JSON boolean true for
			// isModified marks the unit conflicted.
			if (fullPackageNameAffectedObject.equals(jsonOpenResource.get("fullPackageName").asString())
					&& jsonOpenResource.get("isModified").toString().equals("true")) {
				jsonAffectedObject.set("conflicted", true);
				hasConflitResource = true;
			}
		}
		jsonAffectedObjects.add(jsonAffectedObject);
	}

	/**
	 * Initial conditions are never checked. Warnings pass, and only an error-severity entry aborts
	 * with its message.
	 */
	private Change getChanges(RenameProcessor processor) throws Exception {
		RenameRefactoring fRefactoring = new RenameRefactoring(processor);
		RefactoringStatus status = fRefactoring.checkFinalConditions(new NullProgressMonitor());

		if (status.hasError())
			throw new Exception(status.getEntryWithHighestSeverity().getMessage());

		Change changes = fRefactoring.createChange(new NullProgressMonitor());

		return changes;
	}

	/**
	 * Walks contentModified, counting lines at '\n' and resetting the column after each. Example:
	 * "ab\ncd" with row 1, column 1 stops at offset 4, the 'd'. A '\r' counts as a column. If the
	 * position is never reached, the last index is returned, and empty text gives 0.
	 */
	private int getOffSet() {
		int currentLine = 0;
		int offset = -1;
		int lineoffset = -1;
		for (int i = 0; i < contentModified.length(); i++) {
			offset++;
			lineoffset++;
			if (currentLine == row && lineoffset == column)
				break;

			if (contentModified.charAt(i) == '\n') {
				currentLine++;
				lineoffset = -1;
			}
		}
		return offset < 0 ? 0 : offset;
	}

	/**
	 * The range is inclusive at both ends, so a caret just after the name still matches. Example:
	 * a name at 10 with oldValue "foo" accepts 10 to 13.
	 */
	private boolean SameOffSet(int offSetFromObject, int offSetFromSelectedText) {
		int rangeOffSetStart = offSetFromObject;
		int rangeOffSetEnd = offSetFromObject + oldValue.length();
		if (offSetFromSelectedText >= rangeOffSetStart && offSetFromSelectedText <= rangeOffSetEnd)
			return true;
		return false;
	}

}

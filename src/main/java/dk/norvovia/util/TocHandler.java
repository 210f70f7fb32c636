/*
 * Flattens a book's table of contents into one list of TOCItem wrappers in depth-first order, with
 * each parent before its children, and records under each resource href the items that point at
 * it. createTree seeds the map with the cover page, then addNodesToParent recurses through the TOC
 * references. The href map is an instance field, so repeated createTree calls on one handler keep
 * adding to it.
 */
package dk.norvovia.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.siegmann.epublib.domain.Book;
import nl.siegmann.epublib.domain.Resource;
import nl.siegmann.epublib.domain.TOCReference;
import nl.siegmann.epublib.util.StringUtil;

public class TocHandler {
	
	private Map<String, Collection<TOCItem>> href2treeNode = new HashMap<String, Collection<TOCItem>>();
	
	public ArrayList<TOCItem> createTree(Book book) {
		ArrayList<TOCItem> top = new ArrayList<TOCItem>();
		// The list is still empty here, so this only creates an empty map entry for a non-blank
		// cover href.
		addToHref2TreeNode(book.getCoverPage(), top);
		createNodes(top, book);
		return top;
	}
	
	private void addToHref2TreeNode(Resource resource, ArrayList<TOCItem> treeNode) {
		if (resource == null || StringUtil.isBlank(resource.getHref())) {
			return;
		}
		Collection<TOCItem> treeNodes = href2treeNode.get(resource.getHref());
		if (treeNodes == null) {
			treeNodes = new ArrayList<TOCItem>();
			href2treeNode.put(resource.getHref(), treeNodes);
		}
		treeNodes.addAll(treeNode);
	}

	private void createNodes(ArrayList<TOCItem> top, Book book) {
		addNodesToParent(top, book.getTableOfContents().getTocReferences());
	}
	
	private void addNodesToParent(ArrayList<TOCItem> parent, List<TOCReference> tocReferences) {
		if (tocReferences == null) {
			return;
		}
			
		for (TOCReference tocReference: tocReferences) {
			TOCItem tocItem = new TOCItem(tocReference);
			ArrayList<TOCItem> treeNode = new ArrayList<TOCItem>();
			treeNode.add(tocItem);
			// Runs before the children are appended, so the href maps only to this item; the line
			// after it then appends all descendants, and the whole block goes flat into the parent
			// list.
			addToHref2TreeNode(tocReference.getResource(), treeNode);
			addNodesToParent(treeNode, tocReference.getChildren());
			parent.addAll(treeNode);
			
		}
	}
	
	public static class TOCItem {
		
	    private TOCReference tocReference;
	    
	    public TOCItem(TOCReference tocReference) {
	    	this.tocReference = tocReference;
	    }
	    
	    public TOCReference getTOCReference() {
	    	return tocReference;
	    }
	    
	    @Override
	    public String toString() {
	    	return tocReference.getTitle();
	    }

	}

}

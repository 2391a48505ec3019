/*
 * Node holding ordered lists of fields and child nodes, with equality and hashing based on the
 * contents of both lists.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class NodeGroup implements Node
{
	public List<NodeField> fields = new ArrayList<>();
	public List<Node> children = new ArrayList<>();

	public void addField(NodeField field)
	{
		fields.add(field);
	}
	public void addChild(Node child)
	{
		children.add(child);
	}

	@Override
	public boolean equals(Object o)
	{
		boolean equals = false;
		if (o != null &&
			o instanceof NodeGroup)
		{
			NodeGroup other = (NodeGroup) o;
			// Two null lists count as equal and a null list against a non-null one does not.
			// Otherwise List.equals compares elements in order. Children are checked by the same
			// rule, but only when the fields match.
			boolean fieldEquals = 
				(fields != null && other.fields != null) &&
					fields.equals(other.fields);

			if (fields == null && other.fields == null)
			{
				fieldEquals = true;
			}

			if (fieldEquals)
			{
				equals = 
					(children != null && other.children != null) &&
						children.equals(other.children);

				if (children == null && other.children == null)
				{
					equals = true;
				}
			}
		}

		return equals;
	}

	@Override
	public int hashCode()
	{
		// HashCodeBuilder combines both lists, so groups that are equal also get equal hash codes.
		return new HashCodeBuilder(23, 61)
			.append(fields)
			.append(children).toHashCode();
	}
}

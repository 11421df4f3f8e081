/**
 * Pairs a tag point name with its position in each frame's tag point list.
 */
public class TagPointMap //stores string and int, used for pairs
	{
		TagPointMap(String name, int index)
		{
			mTagPName = name;
			mTagPIndex = index;
		}
		String mTagPName;
		int mTagPIndex;//corresponds to an object added into the class variable
};

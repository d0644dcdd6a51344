package pl.garrevo.sajer.model;

public class EbookEntry implements Lockable {

	private EbookLesson ebookLesson;

	public EbookEntry(final EbookLesson ebookLesson) {

		this.ebookLesson = ebookLesson;
	}

	@Override
	public boolean isLocked() {

		return false;
	}

	public EbookLesson getEbookLesson() {

		return ebookLesson;
	}

}
